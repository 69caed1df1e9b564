// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.base;

/** The type of an activity's presenter (see BaseActivity.getPersenter()). */
public interface BasePersenter {
}
