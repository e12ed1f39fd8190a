// Stand-in for the JChineseConvertor class of the jcc library (simplified/traditional Chinese):
// hands the conversion on to opencc4j's converter.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    /** Loads the conversion dictionary on first use; a dictionary that can't be read is an IOException. */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            try {
                ZhConverterUtil.toTraditional("\u4e2d");
            } catch (RuntimeException e) {
                throw new IOException("Conversion dictionary not readable", e);
            }
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Simplified to traditional characters. */
    public String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
