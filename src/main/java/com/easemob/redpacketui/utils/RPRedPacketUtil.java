package com.easemob.redpacketui.utils;

/**
 * 红包模块给宿主的回调
 */
public class RPRedPacketUtil {

    /** 随机红包弹窗里点了“发普通红包”，宿主改开普通发红包页面 */
    public interface RPRandomCallback {
        void switchToNormalPacket();
    }
}
