/*
 * Turns ping output into the summary written to a NetTestLogBean's ping record. Two input paths
 * feed it: analyseOneTimeTest parses each reply line of system ping output, keeping running
 * minimum, maximum, average, TTL range and received counts. analyseOneFakePing counts lines of the
 * form label：delay in separate counters. analyseResult is called last; it takes min/avg/max from a
 * ping "rtt" summary when one is present, otherwise builds everything from the counters, then
 * copies all values into netLogBean.ping and sets the result text.
 */
package com.cmcc.speedtest.util;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.NetTestLogBean;

public class PingInfoAnalyseUtil {
    private static final String TAG = "PingInfoAnalyseUtil";
    private int testNumber = 0;//测试发送的包的数量，用于计照收包百分比
    private float sumDuration = 0; //记录收到的包的总延时,用于计算平均延时

    private String error_string = "";//ping返回错误信息
    private String dns_address = "";
    private String dns_ip_address = "";
    private int succ_received_number = 0; //收到包的数量
    private int succ_received_pro = 0; //收到包的百分比
    /**
     * For these and the TTL bounds, zero means not yet set, so the first parsed value seeds both
     * the minimum and the maximum.
     */
    private float received_min_duration = 0;//收到包的最小延时
    private float received_max_duration = 0;//收到包的最大延时
    private float received_avg_duration = 0;//收到包的平均延时
    private float shake = 0.0f;//收到包的抖动

    private int ttl_min = 0;//最小生存时间
    private int ttl_max = 0;//最大生存时间

    private String result = "成功";

    public PingInfoAnalyseUtil(int testNumber) {
        this.testNumber = testNumber;
    }

    private static final String ERROR_NO_ANSWER = "No Answer";
    //Destination Host Unreachable //主机不可达
    //Request Timed Out //超时
    //Bad IP address //错误的IP地址
    //Source quench received //目标或中间设备正阻塞通信流
    private static final String[] ERROR_STR_ARRAY = new String[]{"Destination Host Unreachable", "Request Timed Out", "Bad IP address", "Source quench received"};

    /**
     * Counters used only by analyseOneFakePing and the non-rtt branch of analyseResult;
     * totalTestTime above zero marks that path.
     */
    private int totalTestTime = 0;
    private int successTestTime = 0;
    private long totalTestDelay = 0;
    private long maxDelay = 0;
    /**
     * Starts high so the first successful delay replaces it. If nothing succeeds it stays 10000,
     * and analyseResult reports a minimum of 0 instead.
     */
    private long minDelay = 10000;

    /**
     * Splits on the full-width colon, so "host：35" counts as a success with delay 35. A line
     * ending in "失败", or one without the colon, counts only as an attempt; a non-numeric delay
     * makes parseLong throw to the caller after the attempt was counted.
     */
    public void analyseOneFakePing(String oneTimeStr) {
        totalTestTime++;
        String delayStr = "：";
        String[] arr = oneTimeStr.split(delayStr);
        if (!oneTimeStr.endsWith("失败")) {
            if (arr.length > 1) {
                long delay = Long.parseLong(arr[1]);
                successTestTime++;
                totalTestDelay += delay;
                if (delay > maxDelay) {
                    maxDelay = delay;
                }
                if (delay < minDelay) {
                    minDelay = delay;
                }
            }
        }
    }

    /**
     * 解析 测试的每一次ping的结果
     *
     * @param oneTimeStr
     *            例如：64 bytes from &lt;ip&gt;: icmp_seq=3 ttl=57
     *            time=363 ms
     */
    public void analyseOneTimeTest(String oneTimeStr) {

        try {//截取地址
            int addressIndex = oneTimeStr.indexOf("from") + 5;
            int leftBracketIndex = oneTimeStr.indexOf("(", addressIndex);
            int firstColonIndex = oneTimeStr.indexOf(":");
            if (leftBracketIndex == -1) {//只有IP，没有主机名
                dns_ip_address = oneTimeStr.substring(addressIndex, firstColonIndex);
            } else {//主机名后跟括号中的IP
                dns_address = oneTimeStr.substring(addressIndex, leftBracketIndex - 1);
                dns_ip_address = oneTimeStr.substring(leftBracketIndex + 1, firstColonIndex - 1);
            }
        } catch (Exception e) {
            NetTestLogUtil.d(TAG, e.toString());
        }

        int ttl = 0;//截取生存时间
        try {//TTL=X，TTL的最小值为0，最大值为255
            // "ttl=57 " yields 57; with no space after the value ttl stays 0, yet still takes part
            // in the min and max updates.
            int ttlIndex = oneTimeStr.indexOf("ttl=");
            if (ttlIndex != -1) {
                int blankIndex = oneTimeStr.indexOf(" ", ttlIndex);
                if (blankIndex != -1) {
                    ttl = Integer.parseInt(oneTimeStr.substring(ttlIndex + 4, blankIndex));
                }
                if (ttl_max == 0) {
                    ttl_max = ttl;
                }
                if (ttl_min == 0) {
                    ttl_min = ttl;
                }

                if (ttl > ttl_max) {
                    ttl_max = ttl;
                }
                if (ttl < ttl_min) {
                    ttl_min = ttl;
                }
            }
        } catch (Exception e) {
            NetTestLogUtil.d(TAG, e.toString());
        }
        try {//截取发送的每一个包的延时，例子：64 bytes from <ip>: icmp_seq=3 ttl=57 time=363 ms
            int timeIndex = oneTimeStr.indexOf("time=");
            // A line with no time= is not a reply: it may record the first matching error text,
            // and it never counts toward received packets.
            if (timeIndex == -1) {//例子：3 packets transmitted, 0 packets received, 100% packet loss
                for (String errorStr : ERROR_STR_ARRAY) {
                    if (oneTimeStr.indexOf(errorStr) != -1) {
                        error_string = errorStr;
                        break;
                    }
                }
                return;
            }
            int blankIndex = oneTimeStr.indexOf(" ", timeIndex);
            if (blankIndex != -1) {
                float time = Float.parseFloat(oneTimeStr.substring(timeIndex + 5, blankIndex));
                succ_received_number++;
                // The percentage is truncated, e.g. 2 replies with testNumber 3 gives 66.
                succ_received_pro = (int) (((float) succ_received_number) / testNumber * 100);
                sumDuration += time;
                if (received_max_duration == 0) {
                    received_max_duration = time;
                }
                if (received_min_duration == 0) {
                    received_min_duration = time;
                }
                if (time > received_max_duration) {
                    received_max_duration = time;
                }
                if (time < received_min_duration) {
                    received_min_duration = time;
                }

                // Average and shake are recomputed after every reply, so they stay current if
                // analyseResult finds no rtt summary.
                received_avg_duration = sumDuration / succ_received_number;
                shake = received_max_duration - received_min_duration;
            }
        } catch (Exception e) {
            NetTestLogUtil.d(TAG, e.toString());
        }
    }

    /**
     * 解析测试结果，
     *
     * @param resultStr ,例如：rrt min/avg/max/mdev =
     *                  30.415/66.578/86.054/17.394 ms
     */
    public void analyseResult(String resultStr, NetTestLogBean netLogBean) {

        // setChildData(14) is called when ping is null, ahead of the writes into netLogBean.ping
        // below.
        if (netLogBean.ping == null) {
            netLogBean.setChildData(14);
        }
        //例子：rrt min/avg/max/mdev = 30.415/66.578/86.054/17.394 ms
        try {//截取最小、平均、最大延时
            int rttIndex = resultStr.indexOf("rtt");
            if (rttIndex != -1) {

                int equalMarkIndex = resultStr.indexOf("=", rttIndex);
                int firstSpritIndex = resultStr.indexOf("/", equalMarkIndex);
                // +2 skips "= "; for "= 30.415/66.578/86.054/17.394 ms" this yields min 30.415,
                // avg 66.578 and max 86.054, and the fourth value is not read. Shake keeps its
                // value from the per-line pass.
                received_min_duration = Float.parseFloat(resultStr.substring(equalMarkIndex + 2, firstSpritIndex));

                int secendSpritIndex = resultStr.indexOf("/", firstSpritIndex + 1);
                received_avg_duration = Float.parseFloat(resultStr.substring(firstSpritIndex + 1, secendSpritIndex));

                int thirdSpritIndex = resultStr.indexOf("/", secendSpritIndex + 1);
                received_max_duration = Float.parseFloat(resultStr.substring(secendSpritIndex + 1, thirdSpritIndex));
            } else {
                // With no rtt summary, values come from the analyseOneFakePing counters, and the
                // IP is the text before the first ASCII colon of resultStr.
                dns_address = AppState.latency_url;
                dns_ip_address = resultStr.split(":")[0];
                received_min_duration = successTestTime > 0 ? minDelay : 0;
                if (successTestTime > 0) {
                    // This is integer division of longs, so delays 10, 20 and 31 average to 20
                    // rather than 20.33.
                    received_avg_duration = totalTestDelay / successTestTime;
                } else {
                    received_avg_duration = 0;
                }
                received_max_duration = maxDelay;
                succ_received_number = successTestTime;
                // With totalTestTime 0 this divides by zero; the catch below logs it, the fields
                // already assigned keep their new values, and shake and error_string are left as
                // they were.
                succ_received_pro = successTestTime * 100 / totalTestTime;
                shake = received_max_duration - received_min_duration;
                // On this path error_string is always set, so zero successes produce the result
                // "0_超时".
                error_string = "超时";
            }
        } catch (Exception e) {
            NetTestLogUtil.d(TAG, e.toString());
        }
        netLogBean.ping.ping_dns_address = dns_address;
        netLogBean.ping.ping_dns_ip_address = dns_ip_address;
        // analyseOneFakePing counts what it sent; the ICMP path sent the testNumber it was built with.
        netLogBean.ping.ping_sent_number = totalTestTime > 0 ? totalTestTime : testNumber;
        netLogBean.ping.ping_succ_received_number = succ_received_number;
        netLogBean.ping.ping_succ_received_pro = succ_received_pro;
        netLogBean.ping.ping_received_min_duration = received_min_duration;
        netLogBean.ping.ping_received_max_duration = received_max_duration;
        netLogBean.ping.ping_received_avg_duration = received_avg_duration;
        netLogBean.ping.ping_shake = shake;
        netLogBean.ping.ping_ttl_min = ttl_min;
        netLogBean.ping.ping_ttl_max = ttl_max;
        // result keeps its initial success text whenever at least one reply was counted; otherwise
        // it becomes "0_" plus the recorded error, or "No Answer" if none was recorded.
        if (succ_received_number == 0) {
            if (error_string.equals("")) {
                result = "0_" + ERROR_NO_ANSWER;
            } else {
                result = "0_" + error_string;
            }
        }
        netLogBean.ping.ping_result = result;
        // Total delay comes from the fake-ping counter when that path ran, otherwise from the
        // summed reply times.
        netLogBean.ping.ping_received_all_duration = totalTestTime > 0 ? totalTestDelay : sumDuration;

    }

    public int getSucc_received_pro() {
        return succ_received_pro;
    }

    public float getReceived_min_duration() {
        return received_min_duration;
    }

    public float getReceived_max_duration() {
        return received_max_duration;
    }

    public float getReceived_avg_duration() {
        return received_avg_duration;
    }

    public float getShake() {
        return shake;
    }
}
