package eobr.packets;

/**
 * One block of a firmware image, sent as [command][block number LE 2][len][block bytes].
 */
public class HttpClientHelper {
    public final int command;
    public final int blockNumber;
    public final byte[] block;

    public HttpClientHelper(int command, int blockNumber, byte[] block) {
        this.command = command;
        this.blockNumber = blockNumber;
        this.block = block;
    }
}
