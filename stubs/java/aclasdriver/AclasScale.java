// Stand-in for the AclasScale driver of Aclas serial scales. The scale is a device: this one opens
// only while a scale is attached, that is after setWeight() put a weight on it, and reports the
// net weight (the weight less the tare) to every open reader whenever the weight changes.
package aclasdriver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AclasScale {

    /** The error a reader gets when the scale is unplugged: the stream channel failed. */
    private static final int ERROR_STREAM = -4;

    private static final List<AclasScale> readers = new CopyOnWriteArrayList<AclasScale>();
    private static boolean attached;
    private static float weight;
    private static float tare;
    private static String unit = "kg";

    private final AclasScaleListener listener;

    public interface AclasScaleListener {
        void OnError(int pErrorNo);

        void OnDataReceive(St_Data pDataObj);

        void OnReadTare(float pTare, boolean isSuccess);
    }

    /** One reading: a status of -1 marks a reading that is not valid. */
    public static class St_Data {
        public int m_iStatus;
        public float m_fWeight;
        public String m_strUnit;
    }

    public AclasScale(File device, int type, AclasScaleListener listener) throws IOException {
        if (!attached) {
            throw new IOException("No scale on " + device);
        }
        this.listener = listener;
    }

    public void StartRead() {
        readers.add(this);
        report();
    }

    public void StopRead() {
        readers.remove(this);
    }

    public void close() {
        StopRead();
    }

    /** Takes the weight now on the scale as the tare. */
    public void SetTare() {
        tare = weight;
        listener.OnReadTare(tare, true);
        report();
    }

    private void report() {
        St_Data data = new St_Data();
        data.m_iStatus = 0;
        data.m_fWeight = weight - tare;
        data.m_strUnit = unit;
        listener.OnDataReceive(data);
    }

    /** Attaches the scale if needed and puts this weight on it; every open reader gets the reading. */
    public static void setWeight(float newWeight, String newUnit) {
        attached = true;
        weight = newWeight;
        unit = newUnit;
        for (AclasScale reader : readers) {
            reader.report();
        }
    }

    /** Detaches the scale: open readers get a stream error and new ones fail to open. */
    public static void unplug() {
        attached = false;
        weight = 0;
        tare = 0;
        for (AclasScale reader : readers) {
            readers.remove(reader);
            reader.listener.OnError(ERROR_STREAM);
        }
    }
}
