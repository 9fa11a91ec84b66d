import ixrino.reader.SmartReader;
import ixrino.reader.SmartReaderSCM;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * The NFC reader library in use: write a block, read it back, read a key block, read the card's
 * UID, and the library's refusals of a short write and of a read of a key block.
 */
public class ReaderExample
{
    public static void main(String[] args) throws Exception
    {
        SmartReader reader = new SmartReader();
        // ISO-8859-1 maps each char to one byte, so these 16 chars give 16 bytes, and decoding the
        // block read back with the same charset returns the same text.
        byte[] data = "Kundenkarte 0042".getBytes(StandardCharsets.ISO_8859_1);
        System.out.println("write block 4: " + reader.write((byte) 4, data));
        System.out.println("read block 4: "
                + new String(reader.read((byte) 4), StandardCharsets.ISO_8859_1));
        System.out.println("readKeyData block 7: "
                + HexFormat.of().formatHex(reader.readKeyData((byte) 7)));
        System.out.println("getUID: " + reader.getUID());
        System.out.println("getUIDTag: " + new SmartReaderSCM().getUIDTag());
        // Five bytes are a short write, so this line prints the library's refusal, not a written
        // block.
        System.out.println("write 5 bytes: " + reader.write((byte) 4, new byte[5]));
        // Block 3 is read through read(), not readKeyData(), to show the refused read of a key
        // block.
        System.out.println("read key block 3: " + reader.read((byte) 3));
    }
}
