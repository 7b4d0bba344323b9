/*
 * Checks the progress text SLFileMessage builds as an upload moves through its file operations,
 * how SLAudioMessage clones, and the OK flag and toString of SLMessage and SLResponse.
 */
package com.alvitra.sdo.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.sound.sampled.AudioFormat;
import org.junit.Test;

public class SLMessageTest {

    @Test
    public void fileMessageReportsTransfer() {
        SLFileMessage message = new SLFileMessage();
        message.setFilename("data.csv");
        message.setOperation(SLFileMessage.FileOperation.OPEN_FOR_WRITE);
        message.setLengthTotal(400);
        assertEquals("Uploading file 'data.csv' (400 bytes)...\n", message.getText());
        message.setOperation(SLFileMessage.FileOperation.WRITE);
        message.setLengthProcessed(100);
        message.setLength(100);
        // The expected 50.00 equals 100 processed plus this 100-byte chunk out of 400 in total.
        // String.format uses the default locale, so the decimal separator matches the message's
        // own.
        assertEquals("...Uploaded " + String.format("%.2f", 50.0) + "%\n", message.getText());
        message.setOperation(SLFileMessage.FileOperation.CLOSE_WRITING);
        assertEquals("File 'data.csv' uploaded.\n", message.getText());
        // After setError the message gives empty text.
        message.setError();
        assertEquals("", message.getText());
    }

    @Test
    public void audioMessageCarriesClip() {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        SLAudioMessage message = new SLAudioMessage().setAudioFormat(format).setLength(4);
        message.setOperation(SLAudioMessage.AudioOperation.READ);
        message.setBytes(new byte[] {1, 2, 3, 4});
        assertEquals("Read 4 from audio stream...\n", message.getText());
        // The clone is a separate object but holds the same AudioFormat reference and a four-byte
        // array.
        SLAudioMessage copy = (SLAudioMessage) message.clone();
        assertNotSame(message, copy);
        assertSame(format, copy.getAudioFormat());
        assertEquals(4, copy.getBytes().length);
    }

    @Test
    public void messageAndResponse() {
        // The constructor takes the text, the OK flag, and two strings that appear in toString in
        // that order.
        SLMessage error = new SLMessage("failed", false, "node1", "s1");
        assertFalse(error.isOK());
        assertEquals("SLMessage(failed, node1, s1)", error.toString());
        // A response built from an exception is not OK and still accepts added messages.
        SLResponse response = new SLResponse(new IllegalStateException("x"));
        assertFalse(response.isOK());
        response.addMessage("one");
        assertEquals(1, response.getMessages().size());
    }
}
