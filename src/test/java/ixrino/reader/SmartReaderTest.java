/*
 * Runs SmartReader and SmartReaderSCM against CardTerminalStub, which is registered as a security
 * provider and made the default smartcardio terminal type before the reader is built. All tests
 * share one in-memory card whose blocks keep their content from test to test.
 */
package ixrino.reader;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.stubs.CardTerminalStub;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmartReaderTest
{
    private static SmartReader reader;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Both steps must happen before TerminalFactory is first used, which is why they come
        // before new SmartReader().
        Security.addProvider(new CardTerminalStub());
        System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", CardTerminalStub.TYPE);
        reader = new SmartReader();
    }

    @Test
    public void writtenBlockReadsBack() throws Exception
    {
        // Exactly 16 bytes, the size of one block.
        byte[] data = "sechzehn Zeichen".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(reader.write((byte) 5, data));
        assertArrayEquals(data, reader.read((byte) 5));
    }

    @Test
    public void refusesKeyBlocksDataBlocksAndWrongLength() throws Exception
    {
        // Block 7 is the trailer of sector 1 on a MIFARE Classic 1K card, and block 5 holds data,
        // not keys; a 15-byte write is refused.
        assertNull(reader.read((byte) 7));
        assertNull(reader.readKeyData((byte) 5));
        assertFalse(reader.write((byte) 5, new byte[15]));
    }

    @Test
    public void removedCardFailsLikeOtherFailures() throws Exception
    {
        // removed is static and shared by all tests, so it is cleared in finally.
        CardTerminalStub.removed = true;
        try {
            assertFalse(reader.write((byte) 5, new byte[16]));
            assertNull(reader.read((byte) 5));
            assertNull(reader.getUID());
            assertNull(new SmartReaderSCM().getUIDTag());
        } finally {
            CardTerminalStub.removed = false;
        }
    }

    @Test
    public void uidIsHexWithoutStatusBytes() throws Exception
    {
        // The card answers FF CA with the four UID bytes followed by 90 00; only the UID is
        // expected in the text.
        assertEquals("04A15C3E", reader.getUID());
    }
}
