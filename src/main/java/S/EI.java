package S;

/**
 * The source of the records AI_2 reads, handed in by the caller. It reads the client records and
 * refills the buffer.
 */
public interface EI {
    // Refills the buffer from its start and returns where the new bytes end.
    int getMoreBytes(Object context) throws Exception;

    void readClientTextbox(Object context, YC sp, byte[] buf, int offset, int len) throws Exception;

    A_2 readClientAnchor(Object context, byte[] buf, int offset, int len) throws Exception;

    // The shape to keep, which may replace sp; null or a UI.Stub drops it.
    YC readClientData(Object context, YC sp, byte[] buf, int offset, int len) throws Exception;

    void initDrawingClient(W_2 factory, II_2 dg) throws Exception;

    Object getFileRecoveryCookie();
}
