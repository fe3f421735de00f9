/*
 * Publishes a fixed set of randomly generated readings to MQTT topic strings once at startup and
 * then every five seconds, forever, by passing each topic and its formatted value to
 * MqttController.control. Each pass writes the values for the SDM6 topic group first and then for
 * the DTSU666 group. The per-phase values drawn for PAa, PAb and PAc are kept in local variables,
 * so the PA, Pa/Pb/Pc and P totals published later in the same group repeat or sum exactly what
 * was just sent. Both groups reuse those variables, and the second group overwrites them.
 */
package com.lordara.config;

import com.lordara.controller.MqttController;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(10)
@Component
public class MqttDataRun implements ApplicationRunner {
    /**
     * Injected by Spring. Every topic/value pair goes through its control method.
     */
    @Resource
    MqttController mqttController;

    /**
     * Blocks the calling thread indefinitely. It leaves only when control or sleep throws, for
     * example when sleep raises InterruptedException, and that exception then propagates out of
     * startup.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 初始化数据
        double PFa = 0, PFb = 0, PFc = 0, PAa = 0, PAb = 0, PAc = 0;

        // String.format with %.2f uses the default locale, so the decimal separator can be a comma
        // on some systems. Every value is rounded to two places, so 236.456 is sent as "236.46".
        while (true) {
            // 发送数据
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ua", String.format("%.2f", (237 + Math.random()*4) - 2));
            // Each of Ua, Ub and Uc is drawn independently in [235, 239): 237 plus [0, 4) minus 2.
            // Uab, Uac and Ubc fall in [410, 411).
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ub", String.format("%.2f", (237 + Math.random()*4) - 2));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Uc", String.format("%.2f", (237 + Math.random()*4) - 2));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Uab", String.format("%.2f", 410 + Math.random()*1));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Uac", String.format("%.2f", 410 + Math.random()*1));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ubc", String.format("%.2f", 410 + Math.random()*1));

            // Range is [2.6, 3.4): 3.0 plus [0, 0.8) minus 0.4.
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ia", String.format("%.2f", ((3.0 + Math.random()*0.8) - 0.4)));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ib", String.format("%.2f", ((3.0 + Math.random()*0.8) - 0.4)));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Ic", String.format("%.2f", ((3.0 + Math.random()*0.8) - 0.4)));

            // PF and PR values for this group are the fixed strings "1" and "0", not formatted
            // numbers.
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PFa", "1");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PFb", "1");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PFc", "1");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PF", "1");

            // Each assignment stores the unrounded value for reuse below. Each phase is in [160,
            // 240), so the PA sum is in [480, 720). That sum is the total of the unrounded values,
            // so it can differ by 0.01 from adding the three published strings.
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PAa", String.format("%.2f", (PAa = (200 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PAb", String.format("%.2f", (PAb = (200 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PAc", String.format("%.2f", (PAc = (200 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PA", String.format("%.2f", ((PAa + PAb + PAc))));

            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PRa", "0");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PRb", "0");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PRc", "0");
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/PR", "0");

            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Pa", String.format("%.2f", PAa));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Pb", String.format("%.2f", PAb));
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/Pc", String.format("%.2f", PAc));
            // The added noise is below 0.0075, so P differs from PA by at most about 0.01 after
            // rounding.
            mqttController.control("LordaRa/MK/MK2-1/PUBLISH/T2/2AA1/SDM6/P", String.format("%.2f", (PAa + PAb + PAc + (Math.random()*0.0075))));


            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ua", String.format("%.2f", (237 + Math.random()*4) - 2));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ub", String.format("%.2f", (237 + Math.random()*4) - 2));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Uc", String.format("%.2f", (237 + Math.random()*4) - 2));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Uab", String.format("%.2f", 410 + Math.random()*1));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Uac", String.format("%.2f", 410 + Math.random()*1));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ubc", String.format("%.2f", 410 + Math.random()*1));

            // Range is (1.1, 1.5]: 1.5 minus [0, 0.4).
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ia", String.format("%.2f", (1.5 - Math.random()*0.4)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ib", String.format("%.2f", (1.5 - Math.random()*0.4)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Ic", String.format("%.2f", (1.5 - Math.random()*0.4)));

            // Each phase is in [0.98, 1.0), and PF is their plain average. For example, 0.981,
            // 0.995 and 0.999 average 0.9917 and are published as "0.99".
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PFa", String.format("%.2f",(PFa = 0.98 + Math.random()*0.02)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PFb", String.format("%.2f",(PFb = 0.98 + Math.random()*0.02)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PFc", String.format("%.2f",(PFc = 0.98 + Math.random()*0.02)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PF", String.format("%.2f",((PFa + PFb + PFc)/3)));

            // These lines overwrite the PAa, PAb and PAc values from the SDM6 group. The ranges
            // here are [60, 140) per phase and [180, 420) for the sum.
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PAa", String.format("%.2f", (PAa = (100 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PAb", String.format("%.2f", (PAb = (100 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PAc", String.format("%.2f", (PAc = (100 + Math.random()*80) - 40)));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PA", String.format("%.2f", (PAa + PAb + PAc)));

            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PRa", "0");
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PRb", "0");
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PRc", "0");
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/PR", "0");

            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Pa", String.format("%.2f", PAa));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Pb", String.format("%.2f", PAb));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/Pc", String.format("%.2f", PAc));
            mqttController.control("LordaRa/MK/MK1-1/PUBLISH/T1/1AA1/DTSU666/P", String.format("%.2f", (PAa + PAb + PAc + (Math.random()*0.0075))));


            // Sets the period between full passes. The time taken by the publish calls adds to it,
            // so the actual interval is at least five seconds.
            TimeUnit.SECONDS.sleep(5);
        }
    }
}
