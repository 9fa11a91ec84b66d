/*
 * Stand-in for the NFC card reader that ixrino.reader.SmartReader / SmartReaderSCM talk to through
 * javax.smartcardio: a security provider whose TerminalFactory (type "Stub") lists one terminal that
 * always holds one emulated MIFARE Classic 1K card (4-byte UID, 64 blocks of 16 bytes, starting
 * empty, kept in memory for the JVM's life). It answers the reader APDUs FF CA (UID), FF 82 (load
 * key), FF 88 (authenticate), FF B0 (read block) and FF D6 (write block), each ending in 90 00.
 * TerminalFactory.getDefault() hands it out when the provider is registered (Security.addProvider,
 * or -Djava.security.properties=stubs/smartcardio.security) and, before TerminalFactory is first
 * used, the system property javax.smartcardio.TerminalFactory.DefaultType is "Stub" (JDK 17 reads
 * it with System.getProperty).
 */
package at.whenever.desktopkassa.stubs;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class CardTerminalStub extends Provider
{
    public static final String TYPE = "Stub";

    private static final byte[] UID = { 0x04, (byte) 0xA1, 0x5C, 0x3E };
    private static final byte[][] BLOCKS = new byte[64][16];

    /** While true the card counts as taken off the reader: every transmit throws CardException. */
    public static volatile boolean removed;

    public CardTerminalStub()
    {
        super("CardTerminalStub", "1.0", "stand-in NFC card terminal");
        put("TerminalFactory." + TYPE, Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi
    {
        @Override
        protected CardTerminals engineTerminals()
        {
            return TERMINALS;
        }
    }

    private static final CardTerminals TERMINALS = new CardTerminals()
    {
        @Override
        public List<CardTerminal> list(State state)
        {
            return List.of(TERMINAL);
        }

        @Override
        public boolean waitForChange(long timeout)
        {
            throw new UnsupportedOperationException();
        }
    };

    private static final CardTerminal TERMINAL = new CardTerminal()
    {
        @Override
        public String getName()
        {
            return "Stub NFC Reader 00";
        }

        @Override
        public Card connect(String protocol)
        {
            // The protocol is ignored and the card comes back even while removed is set, unlike
            // javax.smartcardio, which throws CardException when no card is present.
            return CARD;
        }

        @Override
        public boolean isCardPresent()
        {
            return true;
        }

        @Override
        public boolean waitForCardPresent(long timeout)
        {
            return true;
        }

        @Override
        public boolean waitForCardAbsent(long timeout)
        {
            throw new UnsupportedOperationException();
        }
    };

    private static final Card CARD = new Card()
    {
        @Override
        public CardChannel getBasicChannel()
        {
            return CHANNEL;
        }

        @Override
        public void disconnect(boolean reset)
        {
        }

        @Override
        public ATR getATR()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getProtocol()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public CardChannel openLogicalChannel()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void beginExclusive()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void endExclusive()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command)
        {
            throw new UnsupportedOperationException();
        }
    };

    private static final CardChannel CHANNEL = new CardChannel()
    {
        /** Puts the answer to one APDU (data, then 90 00) into response and returns its length. */
        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) throws CardException
        {
            // Every command ends in 90 00, also reads and writes without a prior FF 88, which a
            // real MIFARE Classic card refuses.
            if (removed)
                throw new CardException("card removed");
            byte[] apdu = new byte[command.remaining()];
            command.get(apdu);
            byte[] block = BLOCKS[apdu[3] & 0x3F]; // P2: the block for FF B0 / FF D6
            byte[] data = switch (apdu[1])
            {
                case (byte) 0xCA -> UID;
                case (byte) 0xB0 -> block;
                case (byte) 0xD6 ->
                {
                    System.arraycopy(apdu, 5, block, 0, 16);
                    yield new byte[0];
                }
                case (byte) 0x82, (byte) 0x88 -> new byte[0];
                default -> throw new UnsupportedOperationException();
            };
            response.put(data).put(new byte[] { (byte) 0x90, 0x00 });
            return data.length + 2;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Card getCard()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getChannelNumber()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close()
        {
            throw new UnsupportedOperationException();
        }
    };
}
