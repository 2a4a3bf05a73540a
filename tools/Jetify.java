// Rewrites the support-library references of the given AARs to AndroidX, in place, with the
// jetifier-processor that Maven Central serves (SmartRefreshLayout 2.0.x and uploadservice 3.3 are
// published against com.android.support only). Run by the build as: java -cp <jetifier> tools/Jetify.java AAR...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String aar : args) {
            File in = new File(aar), out = new File(aar + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(in, out)), true, false);
            if (!out.isFile() || !out.renameTo(in)) throw new IllegalStateException("jetifier wrote nothing for " + aar);
        }
    }
}
