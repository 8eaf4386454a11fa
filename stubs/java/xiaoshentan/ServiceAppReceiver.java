// Stand-in for the "小神探测温测震服务" service app on Moons/ZCSD handhelds, which
// WXMoonsMobileModule ("xiaoshentan") drives by broadcasts: it answers the status ping with "1",
// checks and takes a vibration configuration, and on a start action plays the handheld sensor's
// readings as value broadcasts, one every 100 ms, until the stop action or the last reading.
// Register it with filter() where the service app would run.
package xiaoshentan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;

public class ServiceAppReceiver extends BroadcastReceiver {
    private static final String STATUS = "com.zcsd.uart.restart.gather.thread";
    private static final String CONFIG = "com.config.vibration.parameter";
    /** start action, stop action, value action, value extra, sensor */
    private static final String[][] MEASURES = {
            {"com.zcsd.uart.start.thermometric", "com.zcsd.uart.stop.thermometric", "com.zcsd.uart.thermometric.value", "thermometric.data", "temp"},
            {"com.moons.start.readcard.action", "com.main.stop.readcard.action", "com.main.return.readresult.action", "READ_CARD_ID", "card"},
            {"com.measure.start.speed.action", "com.measure.stop.speed.action", "com.measure.value.return.speed", "speedValue", "speed"},
            {"com.zcsd.uart.start.vibration", "com.zcsd.uart.stop.vibration", "com.zcsd.uart.vibration.value", "vibration.data", "vibration"},
            {"com.moons.start.vibration", "com.zcsd.uart.stop.vibration", "com.zcsd.uart.vibration.value", "vibration.data", "vibration"},
    };

    private final Map<String, String[]> sensors;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** sensors: the readings of "temp", "card", "speed" and "vibration", in the order they are taken. */
    public ServiceAppReceiver(Map<String, String[]> sensors) {
        this.sensors = sensors;
    }

    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(STATUS);
        filter.addAction(CONFIG);
        for (String[] measure : MEASURES) {
            filter.addAction(measure[0]);
            filter.addAction(measure[1]);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (STATUS.equals(action)) {
            context.sendBroadcast(new Intent(STATUS + ".get.status").putExtra("status", "1"));
        } else if (CONFIG.equals(action)) {
            String[] pars = intent.getStringArrayExtra("VibrationPars");
            boolean ok = Arrays.asList("A", "V", "S", "I").contains(intent.getStringExtra("VibrationType"))
                    && pars != null && pars.length == 7;
            context.sendBroadcast(new Intent("com.return.config.vibration.status").putExtra("vibrationConfigYN", ok ? "1" : "0"));
        }
        for (String[] measure : MEASURES) {
            if (measure[1].equals(action)) {
                handler.removeCallbacksAndMessages(null);
            } else if (measure[0].equals(action)) {
                handler.removeCallbacksAndMessages(null);
                play(context, measure, sensors.getOrDefault(measure[4], new String[0]), 0);
            }
        }
    }

    private void play(Context context, String[] measure, String[] readings, int next) {
        if (next < readings.length) {
            context.sendBroadcast(new Intent(measure[2]).putExtra(measure[3], readings[next]));
            handler.postDelayed(() -> play(context, measure, readings, next + 1), 100);
        }
    }
}
