/*
 * Shared keys and field values for talking to the device: handler message codes, string keys
 * naming what is read, and the byte values LcRuleUtil copies into its measurement command.
 * Multi-byte fields are high byte first, so POINT_BYTES 0x04,0x00 is 1024, the same count
 * DelReceiveData divides by. STATE_BYTES is indexed by position, 0 to 2 for acceleration, velocity
 * and displacement.
 */
package com.dalvomex.hap.plugin.weex.lcdeveice;

public class LcConstant {

    public static final String CLOSE_RED = "close_red";


    /*发送状态改变*/
    public static final int MESSAGE_STATE_CHANGE = 1;
    /*接收到数据*/
    public static final int MESSAGE_READ = 2;
    /*发送数据*/
    public static final int MESSAGE_WRITE = 3;

    /*传感器 温度 读取相关数据*/
    public static final String TEMPERATURE = "temperature";
    /*传感器 速度 读取相关数据*/
    public static final String SPEED = "speed";

    /**
     * LcRuleUtil switches on these same literal strings rather than on the constants, so their
     * values must stay equal to those literals.
     */
    public static final String SHOCK_A = "shock_a";//加速度
    public static final String SHOCK_V = "shock_v";//速度
    public static final String SHOCK_D = "shock_d";//位移

    /*读取灵敏度 相关数据*/
    public static final String  READINFRAREDSENSITIVITY = "readInfraRedSensitivity";
    /*写入 灵敏度*/
    public static final String SHORKSENSITIVITY = "shorkSensitivity";


    /**
     * 测量类型：0加速度，1速度，2位移
     */
    public static final byte[] STATE_BYTES = {0, 1, 2, 3};

    /**
     * 帧率：1000Hz(0x03,0xe8)
     */
    public static final byte[] RATE_BYTES = {3, (byte) 0xe8};

    /**
     * 点数：1024(0x04,0x00)
     */
    public static final byte[] POINT_BYTES = {4, 0};

    /**
     * =================================放大倍数:分别为1，2，4，8======================================
     * 0001：1
     * 0010：2
     * 0100：4
     * 1000：8
     */
    public static final byte[] MAGNIFICATION_BYTES = {1};

    /**
     * =================================抗混叠滤波==========================
     */
    public static final byte[] ANTIALIASING_SELECT_BYTES = {1};

    /**
     * =================================高通滤波==========================
     */
    public static final byte[] ANTIALIASING_BYTES = {3};

    /**
     * =================================暂定填0==========================
     */
    public static final byte[] EXTERNAL_TRIGGER_ENERGY_BYTES = {0};

    /**
     * =================================暂定填0 触发源==========================
     */
    public static final byte[] TRIGGER_SOURCE_BYTES = {0};
}
