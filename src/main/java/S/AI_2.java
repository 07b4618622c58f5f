/*
 * Parses a forward-only stream of little-endian records, each opened by an 8-byte header, into a
 * drawing group, a drawing with its shape tree, a selection, or shape properties. The public read
 * methods point the reader at a byte range with begin, read the top record with nextRecord, hand
 * it to a handler, and then call release. Container handlers bracket their children with pushLimit
 * and popLimit, so nested reads stop at the container's end and resume in the parent afterwards.
 * When the buffer runs dry, fillBuffer asks source for more bytes and rebases the offsets, while
 * consumed keeps saved limits valid. read must succeed before readDrawing, and readSelection looks
 * up shapes in the drawing that the last readDrawing left in m_dg.
 */
package S;

import CI.ED;
import CI.XD;

import O.QZ;

import java.nio.ByteBuffer;

/**
 * Utility class for reading drawings from MSO Drawing Records.
 */
public class AI_2 extends ED implements XD, SI_2 {
    /**
     * Set by read and kept for later readDrawing calls; the copy constructor shares it with a new
     * reader.
     */
    public X_2 m_dgg; // Top level
    /**
     * Drawing built by the last readDrawing; cleared when getDrawing starts and when readDrawing
     * fails, and required by readSelection.
     */
    public II_2 m_dg;
    public YC m_sp; // current shape
    /**
     * Parent given to newly created shapes; getShapeGroup restores it after a nested group so that
     * later siblings land in the right group.
     */
    public BZ m_spgr;

    /**
     * Valid data runs from bufferStart up to, but not including, bufferEnd; refills keep reusing
     * this same array.
     */
    byte[] buffer;
    int bufferStart;
    /**
     * begin stores its len argument here unchanged, and each refill replaces it with the value
     * that getMoreBytes returns.
     */
    int bufferEnd;
    int pos; // current position, <= limit, and >= bufferStart
    /**
     * End of the enclosing container in buffer-relative offsets; it is Integer.MAX_VALUE at top
     * level, and each refill shifts it down just like end.
     */
    int limit; // how far to read
    /**
     * Header fields of the most recent record; readHeader overwrites them, including when
     * getBlipStore reads an embedded header.
     */
    int instance;
    int version;
    short recordType;
    int recordLength;
    int end; // end of the current record (where the next record starts)
    /**
     * Bytes dropped by refills since begin; pushLimit adds it so saved limits are absolute, and
     * popLimit subtracts it to rebase them.
     */
    int consumed;
    /**
     * Supplies more bytes and reads client textbox, anchor and client data records; fillBuffer
     * fails when it is null.
     */
    EI source;
    /**
     * Passed to each source callback; begin sets it and release clears it.
     */
    public Object m_context;

    public AI_2(EI source) {
        this.source = source;
    }

    /**
     * Shares only the drawing group, so a reader on another source can read more drawings of the
     * same group; buffer state starts empty.
     */
    public AI_2(AI_2 src, EI newSource) {
        this.m_dgg = src.m_dgg;
        this.source = newSource;
    }

    /**
     * Only one drawing group can be read per reader, so a second read fails and keeps the first.
     * Any other failure clears m_dgg again so a later read can start over.
     */
    public void read(X_2 _dgg, Object context, byte[] buf, int offset, int len) throws Exception {
        if (this.m_dgg != null) fail();
        try {
            begin(context, buf, offset, len);
            this.m_dgg = _dgg;
            // Read the top level group record of the drawing group.
            if (!nextRecord() || recordType != -4096) fail();
            // Handle the group record.
            getGroup();
        } catch (Exception e) {
            this.m_dgg = null;
            throw e;
        }
        release();
    }

    /**
     * Needs a group from read. On success the drawing is returned and also stays in m_dg for
     * readSelection.
     */
    public II_2 readDrawing(Object context, W_2 factory, byte[] buf, int offset, int len) throws Exception {
        II_2 drawing = null;
        try {
            if (m_dgg == null) fail();
            begin(context, buf, offset, len);
            // Read the top level record of the drawing.
            if (!nextRecord() || recordType != -4094) fail();
            // Handle the drawing record.
            drawing = this.getDrawing(factory);
        } catch (Exception e) {
            // Clearing m_dg stops readSelection from using a half-built drawing.
            m_dg = null;
            throw e;
        }
        release();
        return drawing;
    }

    /**
     * Reads only the first record: a -4085 record hands its whole body, with the header's instance
     * value, to properties.I, and any other type is ignored.
     */
    public void readGelFrame(GC properties, Object context, byte[] buf, int offset, int len) throws Exception {
        begin(context, buf, offset, len);
        version = 15;
        if (nextRecord()) {
            // Assume that there's only one record, so ignore extra recs by setting limit to the end of this record.
            limit = end;
            switch (recordType) {
                case -4085:
                    properties.I(N.Z_2.wrap(readRemaining()), m_dgg, instance);
                    break;
            }
        }
        release();
    }

    public void readSelection(PC s, Object context, byte[] buf, int offset, int len) throws Exception {
        // In case of error or no selection, create an empty selection.
        s.Z = 0;
        s.D = null;
        s.B.clear();
        s.I = true;
        // Without a drawing, the reset selection is left as it is and no bytes are read.
        if (m_dg == null) {
            return;
        }
        begin(context, buf, offset, len);
        // Assume that there's only one record, so ignore extra recs by setting limit to the end of this record.
        if (nextRecord()) {
            limit = end;
            switch (recordType) {
                case -3815:
                    // Layout: shape count, a value whose low 16 bits go to s.Z, the focused shape
                    // ID, then one ID per counted shape.
                    int cpsp = readInt();
                    s.Z = (short) (readInt() & 0xFFFF);
                    s.D = m_dg.findShape(m_dg.getID(readInt(), this));
                    // IDs that resolve to no shape are dropped, so s.B can hold fewer than cpsp
                    // entries; for example, cpsp 3 with one unknown ID gives two.
                    for (int i = 0; i < cpsp; i++) {
                        YC sp = m_dg.findShape(m_dg.getID(readInt(), this));
                        if (sp != null) {
                            s.B.add(sp);
                        }
                    }
                    // Without a usable focus shape, the first shape found takes its place.
                    if (s.D == null && s.B.getSize() > 0) {
                        s.D = (YC) s.B.getObject(0);
                    }
                    break;
            }
        }
        release();
    }

    // PRE: cannot fail
    protected void begin(Object context, byte[] buf, int offset, int len) throws Exception {
        // pos and end both start at offset, so the first nextRecord reads a header right there;
        // limit stays unbounded until a container narrows it.
        this.m_context = context;
        this.buffer = buf;
        this.end = offset;
        this.pos = offset;
        this.bufferStart = offset;
        this.bufferEnd = len;
        this.limit = Integer.MAX_VALUE;
        this.consumed = 0;
    }

    /**
     * Drops the current buffer contents and shifts end and limit down by their size, so they still
     * point at the same stream bytes; for example, bufferStart 0, bufferEnd 100 and end 150 give
     * end 50 and consumed 100. Reading resumes at bufferStart, up to the new bufferEnd.
     */
    protected void fillBuffer() throws Exception {
        if (source == null) fail();
        int bytesInBuffer = bufferEnd - bufferStart;
        end -= bytesInBuffer;
        limit -= bytesInBuffer;
        consumed += bytesInBuffer;
        bufferEnd = source.getMoreBytes(m_context);
        pos = bufferStart;
    }

    // PRE: cannot fail
    protected void release() throws Exception {
        // Drops the buffer and context between reads; the position fields are left as they are
        // until the next begin resets them.
        buffer = null;
        bufferEnd = 0;
        m_context = null;
    }

    boolean nextRecord() throws Exception {// NB: Scrolling forward only.
        // Skip to end of current record.
        while (end > bufferEnd) fillBuffer();
        // Any unread body of the previous record is skipped by moving pos to its end.
        pos = end;
        // Landing exactly on the container limit means there are no more children.
        if (end == limit) return false;
        // The 8-byte record header must fit within the limit.
        if ((end += 8) > limit) {
            fail();
        }
        // end was pushed past the header, so the bounds checks inside readHeader pass.
        this.readHeader();
        if (recordLength < 0) fail();
        // end now marks the end of the body, measured from just after the header; for example, a
        // header at 100 with length 20 gives pos 108 and end 128.
        end = pos + recordLength;
        return true;
    }

    // Like readExact, but may read past the end of the current record.
    final void readFully(byte[] dest, int toRead) throws Exception {
        // A request that fits inside the current record takes the bounded path.
        if ((end - pos) >= toRead) {
            this.readExact(dest, toRead);
            return;
        }
        int bytesRead = 0;
        // Copies what the buffer holds, then refills inline instead of through fillBuffer; reading
        // restarts at index 0 of the buffer.
        while ((bufferEnd - pos) < toRead) {
            int inBuffer = bufferEnd - pos;
            System.arraycopy(buffer, pos, dest, bytesRead, inBuffer);
            bytesRead += inBuffer;
            pos += inBuffer;
            toRead -= inBuffer;
            int bytesInBuffer = bufferEnd - bufferStart;
            limit -= bytesInBuffer;
            consumed += bytesInBuffer;
            bufferEnd = source.getMoreBytes(m_context);
            // After a refill, limit is rebased but end is not, so the record counts as ending
            // where the read stops.
            pos = 0;
        }
        System.arraycopy(buffer, pos, dest, bytesRead, toRead);
        pos += toRead;
        end = pos;
    }

    final void readHeader() throws Exception {
        // The first word holds the version in bits 0-3 and the instance in bits 4-15; masking with
        // 0xFFF0 removes sign extension, so word 0xF00F yields version 15 and instance 0xF00.
        // recordType stays signed, so 0xF000 reads as -4096.
        short header = readShort();
        version = header & 0x000F;
        instance = (header & 0x0000FFF0) >>> 4;
        recordType = readShort();
        recordLength = readInt();
    }

    final void readExact(byte[] dest, int toRead) throws Exception {
        // Fails unless the current record holds toRead more bytes, then copies across as many
        // refills as needed.
        if ((end - pos) < toRead) fail();
        int bytesRead = 0;
        while ((bufferEnd - pos) < toRead) {
            int inBuffer = bufferEnd - pos;
            System.arraycopy(buffer, pos, dest, bytesRead, inBuffer);
            bytesRead += inBuffer;
            pos += inBuffer;
            toRead -= inBuffer;
            fillBuffer();
        }
        System.arraycopy(buffer, pos, dest, bytesRead, toRead);
        pos += toRead;
    }

    final int pushLimit() throws Exception {
        // Enters the container whose header was just read: its end becomes the new limit, and end
        // moves back to pos so that the first child header is read next. The outer limit is
        // returned as an absolute offset that survives refills; for example, limit 500, consumed
        // 0, container end 300 and pos 108 return 500 and set limit 300 and end 108.
        int i = limit + consumed;
        limit = end;
        end = pos;
        return i;
    }

    final void popLimit(int limitBack) throws Exception {
        // Skip leftover bytes in record.
        while (limit > bufferEnd) fillBuffer();
        pos = end = limit;
        limit = limitBack - consumed;
    }

    void getBlipStore() throws Exception {
        // Each -4089 child becomes a KZ appended to the image table in stream order, and other
        // children are skipped. instance still belongs to the store's own header here, because
        // pushLimit has not read anything yet.
        m_dgg.m_imageTable.preAllocate(instance);
        int limitBack = pushLimit();
        while (nextRecord()) {
            switch (recordType) {
                case -4089: {
                byte type = this.readByte();
                // type indexes s_imageFormats; byte values of 128 and up are negative and fail as
                // well.
                if (type < 0 || type >= s_imageFormats.length) fail();
                G.S_2 format = s_imageFormats[type];
                CI.UZ uid = new CI.UZ();
                CI.UZ uidOriginal = new CI.UZ();
                // Entry layout: type, 1 skipped byte, 16-byte uid, 2 skipped bytes, size, oid, 4
                // skipped bytes, tag, name length, 2 skipped bytes, then an optional name.
                skip(1);
                this.readExact(uid.m_bytes, 16);
                skip(2);
                int blipSize = this.readInt();
                int oid = this.readInt();
                skip(4);
                short tag = this.readByte();
                // Read name if present.
                byte nameSize = this.readByte();
                skip(2);
                String resName = null;
                if (nameSize > 0) {
                    CI.R_2 sb = new CI.R_2();
                    char c;
                    while ((c = (char) this.readShort()) != 0) sb.append(c);
                    resName = sb.toString();
                }
                byte[] blip;
                boolean useSRGB;
                char transparency = 0xFF;
                // If image itself is stored in this stream...
                if (blipSize > 0) {
                    // Get the blip header.
                    this.readHeader();
                    // readHeader replaced instance, recordType and recordLength with the embedded
                    // record's values but left end at the end of the outer entry.
                    useSRGB = (instance & 0x0001) != 0;
                    switch (type) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            this.readExact(uidOriginal.m_bytes, 16);
                            if (useSRGB) {
                                // Overwrites the 16 bytes read into uid earlier.
                                this.readExact(uid.m_bytes, 16);
                            }
                            if (!KZ.isFormatMetafile(format)) {
                                transparency = (char) this.readByte();
                            }
                            // Normally the data runs to the end of the entry; if that is shorter
                            // than the embedded length, recordLength - 17 is used instead, so
                            // length 1017 with 900 bytes left gives 1000, and readFully may then
                            // read past the entry.
                            int bytesLeft = end - pos;
                            if (bytesLeft < recordLength) bytesLeft = recordLength - 17;
                            // The chosen size must be non-negative and must fit before the
                            // container limit.
                            if (bytesLeft < 0 || bytesLeft > limit - pos) fail();
                            blip = new byte[bytesLeft];
                            this.readFully(blip, bytesLeft);
                            break;
                        }
                        default:
                            // Other types take the rest of the entry as data.
                            blip = new byte[available()];
                            this.readExact(blip, blip.length);
                            break;
                    }
                } else {
                    // A size of 0 or less means no data is stored here; the image is still added,
                    // marked with the error format.
                    blip = null;
                    useSRGB = false;
                    format = KZ.eFormatError;
                }
                KZ image = new KZ(blip, format, resName, tag, oid, uid, uidOriginal, useSRGB, m_dgg.getGroup(), transparency);
                m_dgg.m_imageTable.add(image);
            }
                break;
                default:
                    continue;
            }
        }
        popLimit(limitBack);
    }

    void getGroup() throws Exception {
        // The -4090 record is required, the image store and recent-color records are optional, and
        // all other children are skipped.
        boolean bGotGroup = false;
        int limitBack = pushLimit();
        while (nextRecord()) {
            switch (recordType) {
                case -4095: {
                    getBlipStore();
                }
                break;
                case -4090: {
                    bGotGroup = true;
                    // With LI.RunawaySpids active, the saved value and every cluster pair are
                    // still read to keep in step but are ignored; the three lists are cleared
                    // either way.
                    if (LI.RunawaySpids.isActive(this)) {
                        this.readInt(); // simply skip the field
                    } else {
                        m_dgg.Z = this.readInt();
                    }
                    int cdgSaved = this.readInt(); // 1-based
                    this.skip(4);
                    this.skip(4);
                    m_dgg.m_handleFactories.clear();
                    m_dgg.I.clear();
                    m_dgg.m_clusters.clear();
                    // The loop reads cdgSaved - 1 pairs; for example, cdgSaved 3 reads pairs for
                    // clusters 1 and 2.
                    for (int i = 1; i < cdgSaved; i++) {
                        int dgid = this.readInt();
                        int cspSaved = this.readInt();
                        if (!LI.RunawaySpids.isActive(this)) {
                            AZ hf = m_dgg.getHandleFactory(dgid, this);
                            m_dgg.newCluster(hf, i, this).setUsed(cspSaved, this);
                        }
                    }
                }
                break;
                case -3814:

                    // instance is the color count and is capped by the array length; for example,
                    // 10 colors set m_nMruPos to 2.
                    if (instance > m_dgg.m_mruColors.length) fail();
                    m_dgg.m_nMruColors = instance;
                    for (int i = 0; i < instance; i++) {
                        m_dgg.m_mruColors[i] = this.readInt();
                    }
                    m_dgg.m_nMruPos = m_dgg.m_nMruColors % 8;

                    break;
                default:
                    // Skip this record.
                    continue;
            }
        }
        if (!bGotGroup) fail();
        popLimit(limitBack);
    }

    /**
     * Reads the drawing container records into a new drawing.
     */
    II_2 getDrawing(W_2 factory) throws Exception {
        // Starting from null makes the regroup and shape-group cases fail unless a -4088 record
        // came first.
        m_dg = null;
        int limitBack = pushLimit();
        while (nextRecord()) {
            switch (recordType) {
                case -4088: {
                    // The header's instance goes to both createDrawing and addDrawing; after 4
                    // skipped bytes, the next int seeds the handle factory unless LI.RunawaySpids
                    // is active.
                    m_dg = factory.createDrawing(m_dgg, instance, this);
                    skip(4);
                    if (LI.RunawaySpids.isActive(this)) {
                        this.readInt(); // simply skip the field
                    } else {
                        int spidMax = this.readInt();
                        m_dg.getHandleFactory().init(spidMax, this);
                    }
                    m_dgg.addDrawing(m_dg, instance, this);
                    // source is told about each new drawing after it has joined the group.
                    source.initDrawingClient(factory, m_dg);
                }
                break;
                case -3816: {
                    if (m_dg == null) fail();
                    for (int i = 0; i < instance; i++) {
                        // instance counts pairs of shorts; Java evaluates the arguments left to
                        // right, so the first short read becomes the first argument.
                        KC regroupItem = new KC(this.readShort(), this.readShort());
                        m_dg.addRegroupItem(regroupItem, this);
                    }
                }
                break;
                case -4093: {
                    if (m_dg == null) fail();
                    this.getShapeGroup(true);
                    break;
                }
                default:
                    // Skip other records.
                    continue;
            }
        }
        if (m_dg == null) fail();
        popLimit(limitBack);
        return m_dg;
    }

    /**
     * Reads the root shape container: a -4087 record must precede the -4086 record, which creates
     * the root BZ without a parent and makes it both patriarch and m_spgr. The flag word's low
     * three bits must equal 5, so 0x05 passes and 0x01 fails; a container without -4086 fails, and
     * other children are ignored.
     */
    void getPatriarch() throws Exception {
        if (!nextRecord() || recordType != -4092) fail();
        int limitBack = pushLimit();
        boolean bGotCoordinates = false;
        boolean bGotShape = false;
        while (true) {
            if (!nextRecord()) {
                if (!bGotShape) fail();
                break;
            }
            switch (recordType) {
                case -4087:
                    bGotCoordinates = true;
                    break;
                case -4086: {
                    if (!bGotCoordinates) fail();
                    bGotShape = true;
                    int shapeId = this.readInt();
                    m_spgr = new BZ(m_dg, shapeId, null, this);
                    m_dg.setPatriarch(m_spgr, this);
                    int gsparam = this.readInt();
                    if ((gsparam & 0x00000007) != 0x00000005)
                        fail();
                }
                break;
            }
        }
        popLimit(limitBack);
    }

    /**
     * At the root the leading container goes through getPatriarch. Nested containers have it read
     * as a group shape.
     */
    void getShapeGroup(boolean bAtRoot) throws Exception {
        int limitBack = pushLimit();
        if (bAtRoot) {
            getPatriarch();
        } else if (nextRecord()) {
            // A nested group's first child must be a shape container, read in group mode so that
            // it creates the group and makes it m_spgr.
            if (recordType != -4092) {
                fail();
            }
            getShape(true);
        }
        while (true) {
            if (!nextRecord()) break;
            // Children other than shape and group containers are ignored.
            switch (recordType) {
                case -4092:
                    getShape(false);
                    break;
                case -4093:
                    // Saving and restoring m_spgr around the recursion makes later siblings attach
                    // to this group, not to the nested one.
                    BZ group = m_spgr;
                    getShapeGroup(false);
                    m_spgr = group;
                    break;
            }
        }
        popLimit(limitBack);
    }

    /**
     * Reads one shape container and appends the result to its parent group. In group mode the
     * -4086 record builds a group shape using coordinates from an earlier -4087 record; otherwise
     * it builds a plain shape from the header's instance, and an unsupported type, a rejected flag
     * word, or client data returning null or a stub abandons the container without appending
     * anything.
     */
    void getShape(boolean bInShapeGroup) throws Exception {
        m_sp = null;
        QZ crdSpgr = null;
        int limitBack = pushLimit();
        while (true) {
            if (!nextRecord()) break;
            switch (recordType) {
                case -4087:
                    crdSpgr = new QZ(
                            this.readInt(),
                            this.readInt(),
                            this.readInt(),
                            this.readInt());
                    break;
                case -4086:
                    if (bInShapeGroup) {
                        if (crdSpgr == null) fail();
                    }
                    int shapeId = this.readInt();
                    if (!bInShapeGroup) {
                        m_sp = newShape(instance, shapeId);
                        if (m_sp == null) {
                            popLimit(limitBack);
                            return;
                        }
                        int flags = this.readInt();
                        // Flag rules: 0x4 fails, 0x1 must be clear here, and 0x2 must be set
                        // exactly when the shape is not top level; 0x8 or any bit of 0x500 drops
                        // the shape, while 0x40 and 0x80 set the flips. For example, 0x42 on a
                        // child shape keeps it with m_bFlipH true.
                        if ((flags & 0x4) != 0) fail();
                        if (((flags & 0x1) != 0) ^ bInShapeGroup) fail();
                        if (((flags & 0x2) != 0) ^ !m_sp.isTopLevel()) fail();
                        if ((flags & 0x8) == 0) {
                            m_sp.m_bFlipH = (flags & 0x40) != 0;
                            m_sp.m_bFlipV = (flags & 0x80) != 0;
                            if ((flags & 0x500) != 0) {
                                m_sp = null;
                                popLimit(limitBack);
                                return;
                            }
                        } else {
                            m_sp = null;
                            popLimit(limitBack);
                            return;
                        }
                    } else {
                        // The new group's parent is the previous m_spgr; in this mode the flag
                        // word is not read.
                        m_sp = m_spgr = newShapeGroup(shapeId);
                        m_spgr.setCoordinateSpace(crdSpgr);
                    }
                    break;
                case -4085: {
                    if (m_sp == null) fail();
                    ByteBuffer bb = N.Z_2.wrap(this.readRemaining());
                    m_sp.I(bb, m_dgg, instance);
                }
                break;
                case -4083:
                    if (m_sp == null) fail();
                    // When the whole record is buffered, the source reads it in place; otherwise
                    // the body is first copied into its own array.
                    if (end <= bufferEnd) {
                        source.readClientTextbox(m_context, m_sp, buffer, pos, end - pos);
                    } else {
                        byte[] ba = this.readRemaining();
                        source.readClientTextbox(m_context, m_sp, ba, 0, ba.length);
                    }
                    break;
                case -4081:
                    if (m_sp == null) fail();
                    m_sp.setChildAnchor(new QZ(readInt (),
                            readInt (),
                            readInt(),
                            readInt()));
                    break;
                case -4080:
                    if (m_sp == null) fail();
                    if( end <= bufferEnd )
                    {
                      m_sp.initClientAnchor( source.readClientAnchor( m_context, buffer, pos, end-pos ) );
                    }
                    else
                    {
                      byte[] ba = this.readRemaining();
                      m_sp.initClientAnchor(source.readClientAnchor( m_context, ba, 0, ba.length ));
                    }
                    break;
                case -4079:
                    if (m_sp == null) fail();
                    if (end <= bufferEnd) {
                        // The source may return a different shape object, which then replaces
                        // m_sp.
                        m_sp = source.readClientData(m_context, m_sp, buffer, pos, end - pos);
                    } else {
                        byte[] ba = this.readRemaining();
                        m_sp = source.readClientData(m_context, m_sp, ba, 0, ba.length);
                    }

                    if (m_sp == null || m_sp instanceof UI.Stub) {
                        m_sp = null;
                        popLimit(limitBack);
                        return;
                    }

                    break;
            }
        }
        // Appending waits until every child record is read, so the parent receives the fully
        // set-up shape.
        m_sp.getParentGroupShape().appendShape(m_sp, false);
        popLimit(limitBack);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Utilities
    ///////////////////////////////////////////////////////////////////////////////

    // PRE: cannot fail
    final int available() {
        // Bytes left in the current record, which can exceed what the buffer holds.
        return end - pos;
    }

    // Little-endian: PRE: will call fillBuffer() as necessary, and pos <= end
    final int readLittle(int bytes) throws Exception {
        // Builds the value low byte first and refills when pos reaches bufferEnd; for example,
        // bytes 0x34 0x12 give 0x1234.
        int r = 0;
        for (int i = 0; i < bytes; i++) {
            if (pos == bufferEnd) fillBuffer();
            r |= (buffer[pos++] & 0xFF) << (i * 8); // << and >> use the 5 lsb's
        }
        return r;
    }

    final byte readByte() throws Exception {
        if ((end - pos) < 1) fail();
        // The fast path reads straight from the buffer; otherwise readLittle refills first.
        return ((bufferEnd - pos) >= 1) ? buffer[pos++] : (byte) readLittle(1);
    }

    final int readInt() throws Exception {
        if ((end - pos) < 4) fail();
        // Java evaluates the pos++ operands left to right, so the first byte ends up in the lowest
        // position.
        return ((bufferEnd - pos) >= 4) ?
                ((buffer[pos++] & 0xFF) | ((buffer[pos++] & 0xFF) << 8) |
                        ((buffer[pos++] & 0xFF) << 16) | ((buffer[pos++] & 0xFF) << 24)) : readLittle(4);
    }

    // Little-endian: PRE: will call fillBuffer() as necessary, and pos <= limit.
    final short readShort() throws Exception {
        if ((end - pos) < 2) fail();
        return ((bufferEnd - pos) >= 2) ? (short) ((buffer[pos++] & 0xFF) | ((buffer[pos++] & 0xFF) << 8)) : (short) readLittle(2);
    }

    // PRE: will call fillBuffer() as necessary, and pos <= end
    final void skip(int bytes) throws Exception {
        if ((end - pos) < bytes) fail();
        // Moves past bytes even when they cross the buffer end by carrying the overshoot over
        // refills; for example, pos 98 skipping 4 with bufferEnd 100 lands at bufferStart + 2.
        pos += bytes;
        while (pos > bufferEnd) {
            int overshoot = pos - bufferEnd;
            fillBuffer();
            pos += overshoot;
        }
    }

    // PRE: will call fillBuffer() as necessary, and pos <= end
    final byte[] readRemaining() throws Exception {
        // Copies the rest of the record across refills; pos stays before the last chunk, and the
        // next nextRecord moves to end anyway.
        byte[] r = new byte[end - pos];
        int i = 0;
        while (end > bufferEnd) {
            System.arraycopy(buffer, pos, r, i, bufferEnd - pos);
            i += bufferEnd - pos;
            pos = bufferEnd;
            fillBuffer();
        }
        System.arraycopy(buffer, pos, r, i, end - pos);
        return r;
    }

    // Forward failures.
    static final void fail() throws Exception {
        // Every format check in this class throws through here.
        throw new CI.RC();
    }

    // Construct a client shape object for the shape of a specific shape type.
    protected YC newShape(int shapeType, int shapeId) throws Exception {
        // shapeType comes from the shape record's instance; listed types map to a class and a
        // short code, and null tells getShape to skip the container.
        switch (shapeType) {
            case 0:
                return new C_2(m_dg, shapeId, m_spgr, (short) 9, this);
            case 1:
                return new C_2(m_dg, shapeId, m_spgr, (short) 0, this);
            case 3:
                return new C_2(m_dg, shapeId, m_spgr, (short) 1, this);
            case 19:
                return new C_2(m_dg, shapeId, m_spgr, (short) 19, this);
            case 20:
                return new C_2(m_dg, shapeId, m_spgr, (short) 2, this);
            case 75:
                return new BC(m_dg, shapeId, m_spgr, this);
            case 109:
            case 202:
                return new C_2(m_dg, shapeId, m_spgr, (short) 3, this);
            case 201:
                return new UI.Stub(m_dg, shapeId, m_spgr, this);
            default:
                return null;
        }
    }

    // Construct a client shape object for a shape group.
    protected BZ newShapeGroup(int shapeId) throws Exception {
        // A group's shape record must carry instance 0; the new group's parent is the current
        // m_spgr.
        if (instance != 0) fail();
        return new BZ(m_dg, shapeId, m_spgr, this);
    }

    public Object getFileRecoveryCookie() {
        // When the source has no cookie and is an R.HI, a new LI.RunawaySpids is stored on it and
        // returned; otherwise the source's value, possibly null, is returned.
        Object cookie = source.getFileRecoveryCookie();
        // Allow construction of the cookie.
        if (cookie == null && source instanceof R.HI) {
            ( ( R.HI ) source ).setFileRecoveryCookie( cookie = new LI.RunawaySpids() );
        }
        return cookie;
    }
}
