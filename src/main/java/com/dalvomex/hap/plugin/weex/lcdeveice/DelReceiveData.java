/*
 * Turns raw byte frames from the measuring device into numbers: vibration blocks become a mean
 * absolute amplitude, digit frames become a serial number, and short frames become a sensitivity
 * or a temperature. For vibration, receiveAVDData passes hex strings to dealData, which decodes
 * signed 16-bit samples and scales them by range and the current magnification, then to
 * getAvgValue to remove the mean. The magnification is instance state that getListMostItem
 * rewrites.
 */
package com.dalvomex.hap.plugin.weex.lcdeveice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DelReceiveData {

    private int mMagnification = 1;

    /**
     * Fixed divisor for the sum of squares in dealData, so the RMS assumes a block of this many
     * samples whatever the real count is; 1024 matches LcConstant.POINT_BYTES.
     */
    public  int oldSamplingPoints=1024;

    private byte[] mMagnificationBytes = {1};

    /**
     * 本次接收数据处理：得出A/D/V
     *
     * @param range
     * @param bytes
     * @return
     */
    public double receiveAVDData(final double range, byte[] bytes) {
        String[] hexStrings = BytesHexStrTranslate.bytesToHexStrings(bytes);
        //处理数据
        double[] val = dealData(range, hexStrings);
        //求均值
        val = getAvgValue(val);
        //数据绝对值求和
        double data_in_sum_temp = 0;
        // The mean is removed first, so a constant offset adds nothing; the loop then averages
        // absolute deviations, e.g. samples 1 and 3 give deviations -1 and 1 and a result of 1.0.
        for (int m = 0; m < val.length; m++) {
            data_in_sum_temp += Math.abs(val[m]);
        }
        return data_in_sum_temp / val.length;
    }

    /**
     * 将单次接收到的数据进行处理，返回该次处理后的数据
     *
     * @param range
     * @param val
     * @return
     */
    public double[] dealData(final double range, String[] val) {
        // Two hex strings make one sample, so the input needs an even length; an odd length throws
        // ArrayIndexOutOfBoundsException on the last high byte.
        double[] result = new double[val.length / 2];
        double mean_in = 0;
        //一组7个结果由各个档位构成，记录该组的最佳档位
        List<String> rangeList = new ArrayList<String>();
        for (int i = 0; i < val.length; i += 2) {
            int low = Integer.parseInt(val[i], 16);
            // Low byte comes first, and the cast to short makes the value signed, e.g. "00","80"
            // gives 0x8000 = -32768.
            short sample = (short) (Integer.parseInt(val[i + 1], 16) * 256 + low);
            // Dividing by 6553.6 maps the 16-bit span onto about ±5: -32768 becomes -5.0.
            double data_in = sample / 6553.6;
            mean_in = mean_in+ Math.pow(data_in, 2);
            // The squares above use the raw level, while the stored value is also divided by range
            // and the current magnification.
            result[i / 2] = data_in / range / mMagnification;
        }

        mean_in =mean_in/oldSamplingPoints;
        // RMS times √2 gives the peak of an equivalent sine, e.g. a sine of amplitude 1.0 has RMS
        // about 0.707 and maps back to 1.0.
        mean_in =Math.sqrt(mean_in)*Math.sqrt(2);
        if(rangeList.size()<=7) {
            // Thresholds halve at each step, so for gains 2, 4 and 8 the peak times the gain stays
            // at or below 2.5.
            if (mean_in > 1.25) {
                rangeList.add("1");
            } else if (0.625< mean_in && mean_in <=1.25) {
                rangeList.add("2");
            } else if (0.3125< mean_in && mean_in <=0.625) {
                rangeList.add("4");
            } else if (mean_in <=0.3125) {
                rangeList.add("8");
            }
            if(rangeList.size()==7){
                getListMostItem(rangeList);
            }
        }
        return result;
    }

    /**
     * Finds the most frequent entry by counting regex matches of it in the list's toString text,
     * which works because entries are single digits and the brackets, commas and spaces hold none.
     * Only a strictly larger count replaces the choice, so ties go to the entry seen first. E.g.
     * [2, 2, 4, 2, 1, 2, 2] counts 2 five times and sets magnification 2.
     */
    public void getListMostItem(List<String> rangeList){
        String list_temp = rangeList.toString();
        String config_temp = "";
        String last_item = "";
        int maxtimes = 0;
        for (String item : rangeList) {
            if (last_item.equals(item)) {
                continue;
            }
            Matcher matcher = Pattern.compile(item).matcher(list_temp);
            int contrasttimes = 0;
            while (matcher.find()) {
                contrasttimes++;
            }
            if (contrasttimes > maxtimes) {
                maxtimes = contrasttimes;
                config_temp = item;
            }
            last_item = item;
        }
        // An empty list leaves config_temp empty and parseInt throws NumberFormatException.
        int value = Integer.parseInt(config_temp);
        switch (value){
            case 1:
                mMagnification=1;
                mMagnificationBytes=new byte[]{1};
                break;
            case 2:
                mMagnification=2;
                mMagnificationBytes=new byte[]{2};
                break;
            case 4:
                mMagnification=4;
                mMagnificationBytes=new byte[]{4};
                break;
            case 8:
                mMagnification=8;
                mMagnificationBytes=new byte[]{8};
                break;
        }
    }

    /**
     * 计算接收到的数据的平均值，并得出现在数据的差值大小
     *
     * @param data
     * @return
     */
    public double[] getAvgValue(double[] data) {
        double sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        // Empty input makes avg 0/0 = NaN and returns an empty array; {1, 3} has avg 2 and gives
        // {-1, 1}.
        double avg = sum / data.length;
        double[] result = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i] - avg;
        }
        return result;
    }

    /**
     * 获取到传送门的序列号
     *
     * @param buf
     * @return
     */
    public double showSERN(byte[] buf) {
        String[] hexStrings = BytesHexStrTranslate.bytesToHexStrings(buf);
        String bufAsc = "";
        // A byte that maps to neither a digit nor a dot adds an empty string and so drops out of
        // the text.
        for (int i = 0; i < hexStrings.length; i++) {
            bufAsc += getCharValueOfSern(hexStrings[i]);
        }
        double sn = 0.0F;
        // An empty text gives 0.0; a text with two dots, or only a dot, makes parseDouble throw
        // NumberFormatException. E.g. "31","32","2e","35" builds 12.5.
        if (!TextUtils.isEmpty(bufAsc)) {
            sn = Double.parseDouble(bufAsc);
        }
        return sn;
    }

    /**
     * Matching is case-sensitive, so only lower-case "2e" yields the dot.
     */
    public String getCharValueOfSern(String str) {
        String result = "";
        switch (str) {
            case "30":
                result = "0";
                break;
            case "31":
                result = "1";
                break;
            case "32":
                result = "2";
                break;
            case "33":
                result = "3";
                break;
            case "34":
                result = "4";
                break;
            case "35":
                result = "5";
                break;
            case "36":
                result = "6";
                break;
            case "37":
                result = "7";
                break;
            case "38":
                result = "8";
                break;
            case "39":
                result = "9";
                break;
            case "2e":
                result = ".";
                break;
        }
        return result;
    }


    /**
     * 处理将灵敏度读取到的数据
     *
     * @param bytes
     * @return
     */
    public double dealReadInfraRedSensitivity(byte[] bytes) {
        String hex = BytesHexStrTranslate.bytesToHexString(bytes);
        // The whole buffer is read as one hex number and divided by 1000, e.g. 03e8 gives 1.0; an
        // empty text or a value above Integer.MAX_VALUE makes parseInt throw.
        return (double) Integer.parseInt(hex, 16) / 1000;
    }

    /**
     * 处理当前传送门的温度数据
     *
     * @return
     */
    public double dealInfraRedData(double modetemp, double sensitivity, byte[] buf) {
        // An empty buffer returns 0.0; otherwise at least two bytes are needed, since hex[1] is
        // read.
        if (buf.length > 0) {
            String[] hex = BytesHexStrTranslate.bytesToHexStrings(buf); //16进制
            // Binary text has no leading zeros, so its length is 8 exactly when the first byte is
            // 0x80 or above.
            String binaryString = HexToBinary(hex[0]);
            if (modetemp >= 3.1) {
                if (binaryString.length() == 8) {
                } else {
                    double Temperature_R1 = Integer.parseInt(hex[0], 16);//缓存前2字节,前1字节b1+后1字节b2
                    double Temperature_R2 = Integer.parseInt(hex[1], 16);
                    // Units of 0.02 K: 0x3A,0x98 = 15000 gives 26.85 before scaling by sensitivity.
                    double Temperature_AVE = ((Temperature_R1 * 256 + Temperature_R2) * 0.02 - 273.15) * sensitivity;
                    return Temperature_AVE;
                }
            } else if (modetemp < 3.1) {
                // A set top bit marks a negative reading: subtracting 128 clears it and the sum is
                // negated, e.g. 0x81,0x2C gives -(256+44)/100 = -3.0.
                if (binaryString.length() == 8) {
                    double Temperature_R1 = Integer.parseInt(hex[0], 16)-128;//缓存前2字节b1+b2
                    double Temperature_R2 = Integer.parseInt(hex[1], 16);
                    double Temperature_AVE = -(Temperature_R1 * 256 + Temperature_R2) / 100;
                    return Temperature_AVE;
                } else {
                    // A clear top bit is a positive value in hundredths, e.g. 0x0A,0x28 gives
                    // 2600/100 = 26.0; sensitivity is not applied in this mode.
                    double Temperature_R1 = Integer.parseInt(hex[0], 16);//缓存前2字节b1+b2
                    double Temperature_R2 = Integer.parseInt(hex[1], 16);
                    double Temperature_AVE = (Temperature_R1 * 256 + Temperature_R2) / 100;
                    return Temperature_AVE;
                }
            }
        }
        return 0.0;
    }
    public String HexToBinary(String hex) {
        return Integer.toBinaryString(Integer.parseInt(hex, 16));
    }

}
