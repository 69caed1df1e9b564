/*
 * Callback that receives one String id through onReveice.
 */
package com.qualanex.yibeike.receiver;

public interface IReceive {
    void onReveice(String Id);
}
