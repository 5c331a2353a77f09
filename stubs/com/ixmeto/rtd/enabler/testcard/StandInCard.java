/*
 * Stand-in for an ITSO smart card, a device that can't be had here. It holds the card's memory as
 * a byte image and answers, from that image, each command the Android tag classes hand to the NFC
 * service; writes change the image. Android's Tag reaches it as its tag service.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.io.IOException;
import java.lang.reflect.Proxy;

public abstract class StandInCard {

    /** The card's memory; commands read and write it. */
    public final byte[] image;

    private boolean present = true;

    protected StandInCard(byte[] image) {
        this.image = image;
    }

    /** Takes the card out of the field: later commands find the tag lost. */
    public void remove() {
        present = false;
    }

    /**
     * @return the answer to a command, or IOException when the card rejects it without answering
     */
    protected abstract byte[] answer(byte[] command) throws IOException;

    /**
     * A tag as the NFC service hands it to the application, connected on its first technology.
     */
    protected Tag tag(byte[] uid, int[] techs, Bundle[] extras) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] { INfcTag.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "transceive":
                        return transceive((byte[]) args[1]);
                    case "isPresent":
                        return present;
                    case "isTagUpToDate":
                        return true;
                    case "getMaxTransceiveLength":
                        return 253;
                    default:
                        // Other service calls get 0, false or null; 0 is Android's NFC success
                        // code, so connect and similar calls succeed without doing anything.
                        Class<?> type = method.getReturnType();
                        return type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : null;
                    }
                });
        Tag tag = new Tag(uid, techs, extras, 1, 0, service);
        tag.setConnectedTechnology(techs[techs.length - 1]);
        return tag;
    }

    private synchronized TransceiveResult transceive(byte[] command) {
        if (!present) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        try {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(command));
        } catch (IOException e) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
    }

    /** The tag presenting this card. */
    public abstract Tag tag();

    protected static Bundle nfcA(int sak, int atqa0) {
        Bundle extras = new Bundle();
        extras.putShort("sak", (short) sak);
        extras.putByteArray("atqa", new byte[] { (byte) atqa0, 0 });
        return extras;
    }

    protected static byte[] status(int sw1, int sw2, byte[] data, int from, int length) {
        byte[] response = new byte[length + 2];
        System.arraycopy(data, from, response, 0, length);
        response[length] = (byte) sw1;
        response[length + 1] = (byte) sw2;
        return response;
    }

    protected static byte[] status(int sw1, int sw2) {
        return new byte[] { (byte) sw1, (byte) sw2 };
    }
}
