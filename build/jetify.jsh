// Rewrites an AAR's android.support references to androidx with Jetifier (build step; args: in out).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.*;
var p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
p.transform2(java.util.Set.of(new FileMapping(new java.io.File(System.getProperty("in")), new java.io.File(System.getProperty("out")))), true, false);
/exit
