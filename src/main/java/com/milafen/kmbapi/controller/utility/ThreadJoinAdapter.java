/*
 * Wraps one target object for two separate uses. As a StreamParser it reads a whole stream into a
 * byte array and needs the target to be an HttpRequests. As a FailableBiConsumer it joins a target
 * Thread with a millisecond and nanosecond timeout. Whichever use does not match the target throws
 * ClassCastException.
 */
package com.milafen.kmbapi.controller.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.json.JSONObject;

import stream.StreamParser;

public final class ThreadJoinAdapter implements StreamParser, FailableBiConsumer {
    @Override
    public final Object parse(InputStream inputStream) throws IOException {
        HttpRequests httpClientHelper = (HttpRequests) this.target;
        // getClass() throws NullPointerException when the target is null, so a parser built
        // without a target fails before it reads anything.
        httpClientHelper.getClass();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (inputStream != null) {
            byte[] bArr = new byte[4096];
            while (true) {
                int read = inputStream.read(bArr);
                // Reading stops at end of stream (-1) or on a zero-length read, and a null stream
                // gives an empty array.
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    public ThreadJoinAdapter(Object target) {
        this.target = target;
    }

    public final Object target;

    @Override
    public final void accept(Object millis, Object nanos) {
        try {
            ((Thread) this.target).join(((Long) millis).longValue(), ((Integer) nanos).intValue());
        } catch (Throwable th) {
            // InterruptedException from join, or any other throwable, passes out unchanged and
            // unwrapped, because sneakyThrow rethrows it and never returns.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final FailableBiConsumer andThen(FailableBiConsumer failableBiConsumer) {
        return FailableBiConsumer.super.andThen(failableBiConsumer);
    }


    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
