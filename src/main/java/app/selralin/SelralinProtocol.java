/*
 * Runs a framed serial protocol over a USB service. A frame is STX 0x02, a type byte, a length
 * byte, the payload, a two-byte running checksum, then ETX 0x03. The constructor starts a
 * background state machine, which sends a 0x55 sync byte until a handshake arrives and then
 * answers with a confirmation frame. After that it idles until a flag asks for work.
 * onMessageReceived checks incoming frames and sets the shared flags under the same lock the
 * machine holds, then signals dataReady to wake it. The flags are cleared again in PRE_IDLE.
 */
package app.selralin;

import android.util.Log;

import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;

import logging.Logger;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class SelralinProtocol {
    public final SelralinUsbService usbService;
    public final StateMachineRunnable stateMachine;
    /**
     * Static, so it is shared by every instance. Each valid 0x21 frame replaces it with a newly
     * parsed record.
     */
    public static ExtendedTelemetryRecord lastMotionData = new ExtendedTelemetryRecord();
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition dataReady = lock.newCondition();
    /**
     * These flags are written by onMessageReceived and by the state machine, always while holding
     * lock.
     */
    public boolean handshakeReceived = false;
    public boolean ackReceived = false;
    public boolean requestPending = false;
    /**
     * Unlike the other flags, this is not cleared in PRE_IDLE. A data frame that arrives in any
     * state is therefore still acknowledged once the machine reaches IDLE.
     */
    public boolean dataPending;

    public static final byte[] handshakeFrame;

    static {
        new TelemetryRecord();
        // Payload of the confirmation frame sent in SEND_CONFIRMATION.
        handshakeFrame = new byte[]{0x2D, 0x10, 0x00, 0x00};
    }

    public SelralinProtocol(SelralinUsbService usbService) {
        this.usbService = usbService;
        this.stateMachine = new StateMachineRunnable();
        // The thread starts at once, so the sync byte goes out as soon as the object is built. No
        // reference to the thread is kept.
        new Thread(this.stateMachine).start();
    }

    /**
     * Two byte-wide running sums over the first length bytes, wrapping mod 256. The second sum
     * adds up the first sum's values. For 02 84 00 the result is {0x86, 0x0E}.
     */
    public static byte[] checksum(int length, byte[] message) {
        byte[] checksum = new byte[]{0, 0};
        for(int i = 0; i < length; i++){
            checksum[0] += message[i];
            checksum[1] += checksum[0];
        }
        return checksum;
    }

    /**
     * The payload length is stored in one byte, so the frame layout covers payloads of up to 255
     * bytes. The checksum spans STX, type, length and payload. Example: type 0x84 with an empty
     * payload gives 02 84 00 86 0E 03.
     */
    public static byte[] buildFrame(SelralinProtocol ignored, byte type, byte[] data) {
        byte[] message = new byte[6 + data.length];
        message[0] = 0x02;
        message[1] = type;
        message[2] = (byte) data.length;
        System.arraycopy(data, 0, message, 3, data.length);
        System.arraycopy(checksum(3 + data.length, message), 0, message, 3 + data.length, 2);
        message[5 + data.length] = 0x03;
        return message;
    }

    public final void onMessageReceived(byte[] message) {
        // Six bytes is the size of a frame with an empty payload.
        if (message.length < 6) return;

        byte stx = message[0];
        // Masking reads the length as 0–255 instead of a negative byte.
        int length = message[2] & 0xFF;
        byte etx = message[message.length - 1];
        if (stx != 2 || etx != 0x3) { return; }
        // The declared payload must fit between the header and the trailer. The checksum is read
        // from the two bytes before ETX but computed over the header and declared payload only.
        if (length > message.length - 6) { return; }

        byte[] receivedChecksum = new byte[]{message[message.length - 3], message[message.length - 2]};
        byte[] actualChecksum = checksum(3 + length, message);
        // Frames that fail any check are dropped without logging.
        if (!Arrays.equals(receivedChecksum, actualChecksum)) {
            return;
        }

        byte type = message[1];
        // Frame types not listed here are ignored.
        switch (type) {
            case 0x01:
                Logger.logInfo("Selralin ThirdParty", "Received MESSAGE_HANDSHAKE");
                // The signal wakes the machine if it is waiting in WAIT_FOR_HANDSHAKE or IDLE.
                // Seen from IDLE, a handshake makes it send the confirmation again.
                lock.lock();
                try {
                    handshakeReceived = true;
                    dataReady.signal();
                } finally {
                    lock.unlock();
                }
                break;

            case 0x02:
                Logger.logInfo("Selralin ThirdParty", "Received MESSAGE_ACK");
                lock.lock();
                try {
                    ackReceived = true;
                    dataReady.signal();
                } finally {
                    lock.unlock();
                }
                break;
            case 0x21:
                Logger.logInfo("Selralin ThirdParty", "Received MESSAGE_ENHANCED_HOS_MOTION_DATA");
                lock.lock();
                try {
                    // The record is parsed from the whole frame, header and trailer included.
                    dataPending = true;
                    synchronized(lastMotionData) {
                        lastMotionData = new ExtendedTelemetryRecord(message);
                    }
                    dataReady.signal();
                } finally {
                    lock.unlock();
                }
                break;
            case 0x20:
                Logger.logInfo("Selralin ThirdParty", "Received MESSAGE_HOS_MOTION_DATA");
                lock.lock();
                try {
                    // Only the flag matters for the state machine here: it makes the machine send
                    // an ACK_HOS_DATA reply for this frame too.
                    dataPending = true;
                    synchronized(lastMotionData) {
                        new TelemetryRecord(message);
                    }
                    dataReady.signal();
                } finally {
                    lock.unlock();
                }
                break;
        }
    }

    /**
     * Steps of the link state machine. Each loop pass handles one state and picks the next.
     */
    public enum State {
        SEND_SYNC,
        WAIT_FOR_HANDSHAKE,
        SEND_CONFIRMATION,
        PRE_IDLE,
        IDLE,
        WAIT_FOR_ACK,
        ACK_HOS_DATA
    }

    public final class StateMachineRunnable implements Runnable {
        /**
         * A new machine starts by sending the sync byte.
         */
        public State state = State.SEND_SYNC;
        public final AtomicBoolean running = new AtomicBoolean(true);

        public void run() {
            while (running.get()) {
                // The lock is held for one whole step. await releases it while waiting, so
                // onMessageReceived can set flags, and regains it before returning.
                lock.lock();
                try {
                    Logger.logInfo("Selralin ThirdParty", state.toString());
                    switch (state) {
                        case SEND_SYNC:
                            // Send the 0x55 sync byte
                            usbService.send(new byte[]{0x55});

                            // Move to waiting for the handshake
                            state = State.WAIT_FOR_HANDSHAKE;
                            break;

                        case WAIT_FOR_HANDSHAKE:
                            // Wait for the handshake with 1000ms timeout
                            dataReady.await(1000L, TimeUnit.MILLISECONDS);

                            // await may end by timeout, by a signal for a different flag or
                            // spuriously. Only handshakeReceived decides the next state.
                            if (handshakeReceived) {
                                state = State.SEND_CONFIRMATION;
                            } else {
                                // No handshake received, send the sync byte again
                                state = State.SEND_SYNC;
                            }
                            break;

                        case SEND_CONFIRMATION:
                            // The confirmation is type 0x81 with the 4-byte payload, 10 bytes in
                            // all.
                            usbService.send(buildFrame(SelralinProtocol.this, (byte) 0x81, handshakeFrame));
                            state = State.PRE_IDLE;
                            break;

                        case PRE_IDLE:
                            // Clearing these drops replies that arrived before this point, so an
                            // old handshake or ACK cannot trigger a later transition.
                            handshakeReceived = false;
                            ackReceived = false;
                            requestPending = false;
                            state = State.IDLE;
                            break;

                        case IDLE:
                            // The flags are checked under the lock that onMessageReceived also
                            // takes, so a signal cannot slip in between this check and await. If a
                            // wake-up leaves no flag set, the state stays IDLE and the loop checks
                            // again.
                            if (!handshakeReceived && !requestPending && !dataPending) {
                                dataReady.await();
                            }
                            // Priority order is handshake, then request, then data.
                            if (handshakeReceived) {
                                state = State.SEND_CONFIRMATION;
                            } else if (requestPending) {
                                usbService.send(null);
                                state = State.WAIT_FOR_ACK;
                            } else if (dataPending) {
                                dataPending = false;
                                state = State.ACK_HOS_DATA;
                            }
                            break;
                        case WAIT_FOR_ACK:
                            // Wait for ACK response with 5000ms timeout
                            dataReady.await(5000L, TimeUnit.MILLISECONDS);

                            // A 5 s silence makes the machine restart the whole sync handshake
                            // rather than resend.
                            if (ackReceived) {
                                // ACK received successfully, go back to PRE_IDLE
                                state = State.PRE_IDLE;
                            } else {
                                // No ACK received due to timeout, transition to SEND_SYNC state
                                state = State.SEND_SYNC;
                            }
                            break;

                        case ACK_HOS_DATA:
                            // The data acknowledgement is an empty-payload frame of type 0x84: 02
                            // 84 00 86 0E 03.
                            usbService.send(SelralinProtocol.buildFrame(SelralinProtocol.this, (byte) 0x84, new byte[0]));
                            state = State.PRE_IDLE;
                            break;

                        default:
                            state = State.SEND_SYNC;
                            break;
                    }
                } catch (InterruptedException e) {
                    Logger.logError("Selralin ThirdParty", "State Machine encountered an error: " + Log.getStackTraceString(e));
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
