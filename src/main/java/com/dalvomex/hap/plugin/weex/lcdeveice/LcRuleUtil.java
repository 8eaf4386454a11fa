/*
 * Builds the byte commands sent to the device: the measurement command combines a type byte chosen
 * by shock type with the fixed LcConstant fields, and the other commands are fixed frames. Each
 * literal array is created anew on every call.
 */
package com.dalvomex.hap.plugin.weex.lcdeveice;

/**
 * 获取发送到硬件的指令
 *
 */
public class LcRuleUtil {
    /**
     * No instances; every method is static.
     */
    private LcRuleUtil() {
    }

    /**
     * 获取A，D，V指令
     *
     * @return
     */
    public static byte[] getAVDBytes(String shockType) {
        // Boxed so that null can mark an unknown shock type, which returns null; a null shockType
        // throws NullPointerException at the switch.
        Byte stateByte = null;
        switch (shockType) {
            case "shock_a"://加速度
                stateByte = LcConstant.STATE_BYTES[0];
                break;
            case "shock_v"://速度
                stateByte = LcConstant.STATE_BYTES[1];
                break;
            case "shock_d"://位移
                stateByte = LcConstant.STATE_BYTES[2];
                break;
        }
        if (stateByte == null) return null;
        // 17-byte frame: two fixed leading bytes, the type byte, trigger, rate and point-count
        // fields, the gain and filter settings, then 0x23 as the last byte.
        return new byte[]{0x42, 0x46, stateByte,
                0x00, 0x00,//触发方式0000
                LcConstant.RATE_BYTES[0], LcConstant.RATE_BYTES[1],// 帧率 两个字节
                0x00,
                0x00,
                LcConstant.POINT_BYTES[0], LcConstant.POINT_BYTES[1],//点数 2个字节
                LcConstant.MAGNIFICATION_BYTES[0],//=================================放大倍数:分别为1，2，4，8======================================
                LcConstant.ANTIALIASING_SELECT_BYTES[0],//=================================抗混叠滤波, =====================================
                LcConstant.ANTIALIASING_BYTES[0],//=================================高通滤波==========================
                LcConstant.EXTERNAL_TRIGGER_ENERGY_BYTES[0],//=================================暂定填0==========================
                LcConstant.TRIGGER_SOURCE_BYTES[0],//=================================暂定填0==========================
                0x23
        };//结束标志0x23
    }

    /**
     * 查询传送们的序列号
     *
     * @return
     */
    public static byte[] querySensitivity() {
        return new byte[]{0x53, 0x45, 0x4e, 0x52, 0x23};
    }

    /**
     * 关闭传送门红外接口
     *
     * @return
     */
    public static byte[] closeInfraRed() {
        // Differs from getTempBytes only in its fifth byte.
        return new byte[]{0x54, 0x50, 0x4d, 0x49, 0x31, 0x23};
    }

    /**
     * 获取查询传送门灵敏的指令
     *
     * @return
     */
    public static byte[] getSensitivityBytes() {
        // Built from text through BytesHexStrTranslate rather than as a byte literal.
        return BytesHexStrTranslate.parseStringToByte("HWR#");
    }

    /**
     * 读取温度的指令
     *
     * @return
     */
    public static byte[] getTempBytes() {
        return new byte[]{0x54, 0x50, 0x4d, 0x49, 0x02, 0x23};
    }


    /**
     * 故障诊断指令
     *
     * @return
     */
    public static byte[] getDiagnosisBytes() {
        return null;
    }
}
