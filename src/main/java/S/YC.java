/*
 * A drawing shape whose settings live in the property store it inherits from GC, read and written
 * with short keys through getInt, getBool, getDouble and their put counterparts. The owning
 * drawing m_dg supplies the lock, the client that checks edits and converts anchors and colors,
 * and deletion and layout. A shape is placed by a client anchor or by a child anchor, and each set
 * method clears the other one. Views register through weak references kept in a doubly linked
 * list. Each pass over that list first drains the group's reference queue, so entries whose views
 * were collected get unlinked.
 */
package S;

import CI.IC;
import CI.KF;
import CI.NB;

import O.MI;
import O.QZ;
import O.SZ;

import R.XC;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class YC extends GC
{
    /**
     * initialValue gives a new ReferenceQueue for the group it is passed; getReferenceQueue asks
     * this factory with the shape's own group.
     */
    static private class ReferenceQueueFactory
    extends CI.DC
    {
        @Override
        protected Object initialValue( IC group )
        {
            return new ReferenceQueue();
        }
    }
    /**
     * One factory, static and shared by every shape instance.
     */
    private static final ReferenceQueueFactory referenceQueueFactory = new ReferenceQueueFactory();
    /**
     * Fixed at construction; the copy constructor takes it from the source shape.
     */
    final boolean transientShape;
    /**
     * Set by markAdded and cleared by finishAdded or finishRemoved; it decides whether a removal
     * cancels a pending add.
     */
    boolean added = false;
    /**
     * Head of the weak view list; each new WeakShapeViewRef is put in front of it.
     */
    private WeakShapeViewRef firstViewRef = null;
    final public II_2 m_dg;
    public XC m_cd;
    public R.YC m_ct;
    public short m_eType;
    public short m_eShape = -1;
    public boolean m_bFlipH = false;
    public boolean m_bFlipV = false;
    /**
     * copy writes into this existing object instead of replacing the reference.
     */
    QZ defaultBounds = new QZ( 0, 0, 21600, 21600 );
    private A_2 clientAnchor;
    private QZ childAnchor;
    /**
     * Supplies the spid that getID returns.
     */
    final JZ idHolder;
    private BZ parentGroupShape;
    private byte[] linkedFormulaBuffer;
    private R.TZ linkedCalcformula;
    private SZ fillColorSpec;
    O.LI link;
    /**
     * Set by finishRemoved and cleared by finishAdded.
     */
    boolean deleted = false;
    
    
    /**
     * Maps m_eType through EZ.getEShape while holding the drawing lock; finally frees the lock
     * even when KF is thrown.
     */
    public JI_2 getTypeAPI() throws KF
    {
        getLock();
        try
        {
            return EZ.getEShape( getType() );
        }
        finally
        {
            releaseLock();
        }
    }
    
    /**
     * getTypeAPI takes the lock again inside this one. Both branches free this method's lock
     * before returning, and a KF from the type lookup means the shape cannot be ungrouped.
     */
    public boolean canUngroup()
    {
        getLock();
        try
        {
            boolean canUngroup = (getTypeAPI() == BB.eGroup);
            releaseLock();
            return canUngroup;
        }
        catch( KF ex )
        {
            releaseLock();
            return false;
        }
    }
    
    public UC getShapeAnchor() {
        getLock();
        // The client turns the stored client anchor into a UC.
        UC a = m_dg.getClient().getShapeAnchor( clientAnchor );
        releaseLock();
        return a;
    }
    
    /**
     * The client builds an A_2 from the UC, using the current client anchor. It is then stored
     * through setClientAnchorDirect, so the permission check and placement callbacks still run,
     * and the lock is freed even if they throw.
     */
    public void setShapeAnchor( UC anchor ) throws CI.D_2, QC {
        getLock();
        try
        {
            A_2 a = m_dg.getClient().getClientAnchor( clientAnchor, anchor );
            setClientAnchorDirect( a );
        }
        finally
        {
            releaseLock();
        }
    }
    
    /**
     * Locking goes to the drawing, so every shape of one drawing uses the same lock.
     */
    public void getLock()
    {
        m_dg.getLock();
    }
    
    public void releaseLock()
    {
        m_dg.releaseLock();
    }

    /**
     * Final fields can only be set here, which is why they are set in the constructor. m_dg,
     * idHolder and the parent come from getDstCopy on the context, and copy() later replaces m_cd
     * and m_ct with makeClone results.
     */
    protected YC( YC src, CI.SI_2 context )
    {
        super( src, context );
        transientShape = src.transientShape;
        m_dg = (II_2) EZ.getDstCopy( src.m_dg, context );
        m_cd = (XC) EZ.newInstance( src.m_cd, context );
        m_ct = (R.YC) EZ.newInstance( src.m_ct, context );
        idHolder = (JZ) EZ.getDstCopy( src.idHolder, context );
        parentGroupShape = (BZ) EZ.getDstCopy( src.parentGroupShape, context );
    }
    
    YC( II_2 dg, A_2 a, short eType )
    {
        // Takes a fresh id from the drawing's handle factory, makes the patriarch the parent, and
        // marks the shape as not transient.
        this( dg, dg.getHandleFactory().nextID(), dg.getPatriarchGroupShape(), eType, false );
        // Stores a clone made with a null context, not the caller's anchor object.
        initClientAnchor( (A_2) a.clone( null ) );
    }
    
    /**
     * Sets no anchor; the caller must call initClientAnchor or initChildAnchor afterward.
     */
    YC( II_2 dg, JZ idHolder, BZ parentGroupShape, short eType, boolean transientShape )
    {
        this.transientShape = transientShape;
        m_dg = dg;
        this.idHolder = idHolder;
        m_eType = eType;
        this.parentGroupShape = parentGroupShape;
    }
    
    @Override
    protected NB newInstance( CI.SI_2 context )
    {
        return new YC( this, context );
    }
    
    @Override
    protected void copy( CI.X_2 src, CI.SI_2 context )
    {
        // Copies the shape's own fields before super.copy, and maps the parent group through the
        // context after it.
        YC srcShape = (YC) src;
        m_cd = (XC) EZ.makeClone( srcShape.m_cd, context );
        m_ct = (R.YC) EZ.makeClone( srcShape.m_ct, context );
        m_eType = srcShape.m_eType;
        m_eShape = srcShape.m_eShape;
        m_bFlipH = srcShape.m_bFlipH;
        m_bFlipV = srcShape.m_bFlipV;
        defaultBounds.copy( srcShape.defaultBounds );
        clientAnchor = (A_2) EZ.clone( srcShape.clientAnchor, context );
        childAnchor = (QZ) EZ.clone( srcShape.childAnchor, context );
        super.copy( src, context );
        parentGroupShape = (BZ) EZ.getDstCopy( srcShape.parentGroupShape, context );
    }
    
    /**
     * Public way in to the protected copy.
     */
    public void sharedCopy( YC src, CI.SI_2 context )
    {
        copy( src, context );
    }
    
    /**
     * When getRealShape() is non-null, the added flag goes on that shape rather than on this one.
     */
    void markAdded()
    {
        if( this.getRealShape() == null )
            added = true;
        else
            ((YC) this.getRealShape()).added = true;
    }
    
    /**
     * Does nothing unless the shape is marked as added; then it clears both lifecycle flags.
     */
    void finishAdded()
    {
        if( added )
        {
            added = false;
            deleted = false;
        }
    }
    
    /**
     * If the shape was added and then removed before finishAdded, the removal cancels the add and
     * deleted stays as it was. Otherwise the shape is invalidated and marked deleted.
     */
    void finishRemoved()
    {
        if( added )
            added = false;
        else
        {
            invalidate();
            deleted = true;
        }
    }
    
    public void delete() throws KF
    {
        // checkAllowChanges throws to stop the delete before the drawing removes the shape;
        // deleteNoCheck skips this check.
        m_dg.getClient().checkAllowChanges( this );
        m_dg.deleteShape( this );
    }
    
    public void deleteNoCheck() throws KF
    {
        m_dg.deleteShape( this );
    }
    
    public void flipHorizontal() throws CI.D_2
    {
        m_dg.getClient().checkAllowChanges( this );
        // Invalidates before the toggle so the old drawn state is refreshed, then marks the layout
        // of views and drawing as stale.
        invalidate();
        m_bFlipH = !m_bFlipH;
        invalidateObjLayout();
    }
    
    public void flipVertical() throws CI.D_2
    {
        m_dg.getClient().checkAllowChanges( this );
        invalidate();
        m_bFlipV = !m_bFlipV;
        invalidateObjLayout();
    }
    
    
    public QZ getChildAnchorReadOnly()
    {
        return childAnchor;
    }
    
    public A_2 getClientAnchor()
    {
        return getClientAnchor( true );
    }
    
    /**
     * When makeTransaction is true, the client gets onPlacingShape before the anchor comes back.
     * releaseClientAnchor(true) sends the matching onPlacedShape. The result is null while the
     * shape uses a child anchor.
     */
    public A_2 getClientAnchor( boolean makeTransaction )
    {
        if( makeTransaction )
            m_dg.getClient().onPlacingShape( this );
        return clientAnchor;
    }
    
    public A_2 getClientAnchorReadOnly()
    {
        return clientAnchor;
    }
    
    public XC getClientData()
    {
        return m_cd;
    }
    
    public int getID()
    {
        return idHolder.getSpid();
    }
    
    public CI.R_2 getName( CI.R_2 buffer )
    {
        // Property 896 is read into buffer. If it is empty, getDefaultName is appended; that
        // method returns an empty string here and can be overridden.
        CI.R_2 name = getString( (short) 896, buffer );
        if( name.getLength() == 0 )
            name.append( getDefaultName() );
        return name;
    }
    
    protected String getDefaultName()
    {
        return "";
    }
    
    protected int getShapeIndex()
    {
        return m_dg.m_dgg.I( this );
    }

    /**
     * This group is the key for the shared reference queue.
     */
    protected IC getGroup()
    {
        return getDrawingGroup().getGroup();
    }
    
    protected X_2 getDrawingGroup()
    {
        return m_dg.m_dgg;
    }
    
    public void setName( String name )
    {
        putString( (short) 896, name );
    }
    
    public void getOriginalSizeEMUs( MI result )
    {
        m_dg.getClient().getSizeEMUs( clientAnchor, result );
    }
    
    public BZ getParentGroupShape()
    {
        return parentGroupShape;
    }
    
    public short getType()
    {
        return m_eType;
    }
    
    /**
     * Unlike setClientAnchor, this runs no check, notification or invalidation, and it leaves
     * childAnchor as it is.
     */
    public void initClientAnchor( A_2 anchor )
    {
        clientAnchor = anchor;
    }
    
    public void initChildAnchor( QZ childAnchor )
    {
        this.childAnchor = childAnchor;
    }
    
    /**
     * Invalidates the shape and then every view registered on it that is still alive.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();
        // getViewRefs drains the queue first. get() can still return null for a reference that is
        // cleared but not yet queued, so views are tested for null.
        for( WeakShapeViewRef cur = getViewRefs() ; cur != null ; cur = cur.getNext() )
        {
            DB view = cur.getView();
            if( view != null )
                view.invalidate();
        }
    }
    

    /**
     * Each live view gets invalidateView, then the drawing's own layout is invalidated.
     */
    public void invalidateObjLayout()
    {
        for( WeakShapeViewRef cur = getViewRefs() ; cur != null ; cur = cur.getNext() )
        {
            DB view = cur.getView();
            if( view != null )
                view.invalidateView();
        }
        m_dg.invalidateObjLayout();
    }
    
    
    public boolean isAllowSelection()
    {
        try
        {
            // Any Throwable from the client's check counts as "not selectable".
            m_dg.getClient().checkAllowSelection(this, (short) 0 );
            return true;
        }
        catch( Throwable ex )
        {
            return false;
        }
    }
    
    public boolean isAllowTransform()
    {
        // Transform is allowed unless boolean property 119 is set.
        return !getBool( (short) 119 );
    }
    
    public boolean isAllowText()
    {
        return false;
    }
    
    public boolean isGroup()
    {
        return m_eType == 4;
    }
    
    public boolean isPatriarchGroup()
    {
        // Only the root group has no parent.
        return( getParentGroupShape() == null );
    }
    
    public boolean isTopLevel()
    {
        // The parent is read only when this shape is not the root, because || short-circuits; so a
        // child of the root is top level too.
        return
        (
            this.isPatriarchGroup() ||
            parentGroupShape.isPatriarchGroup()
        );
    }
    
    public boolean hasAnchor()
    {
        return (clientAnchor != null || childAnchor != null);
    }
    
    public boolean hasClientTextbox()
    {
        return (m_ct != null);
    }
    
    public String getText()
    {
        return (hasClientTextbox() ? m_ct.getText() : null );
    }
    
    public void setParentGroupShape( BZ parentGroupShape )
    {
        this.parentGroupShape = parentGroupShape;
    }
    
    public void setText( String text )
    {
        // isAllowText returns false here, so setText does nothing on this class.
        if( isAllowText() )
        {
            createClientTextbox();
            m_ct.setText( text );
            invalidateObjLayout();
        }
    }
    
    public void createClientTextbox()
    {
        // Creates the textbox once and also writes value 2 to property 139; a second call changes
        // nothing.
        if( !hasClientTextbox() )
        {
            m_ct = m_dg.getClient().createClientTextbox();
            putInt( (short) 139, 2 );
        }
    }
    
    public boolean isDeleted()
    {
        return deleted;
    }
    
    public boolean isTransient()
    {
        return transientShape;
    }
    
    public boolean isHitTestAsFilled()
    {
        return
        (
            hasClientTextbox() ||
            getBool( (short) 443 ) ||
            getBool( (short) 447 )
        );
    }
    
    /**
     * Promotes selectionType 0 to type only when type is 1. For example, (1, 0) gives 1, (2, 0)
     * gives 0 and (1, 3) gives 3.
     */
    public short pickSelectionType( short type, short selectionType, boolean allowSelection )
    {
        if( selectionType == 0 && type == 1 )
            selectionType = type;
        return selectionType;
    }
    
    public void releaseClientAnchor()
    {
        releaseClientAnchor( true );
    }
    
    public void releaseClientAnchor( boolean makeTransaction )
    {
        if( makeTransaction )
            m_dg.getClient().onPlacedShape( this );
    }
    
    /**
     * @throws KF If the operation is not available.
     * @return the new group shape.
     */
    public BZ regroupShapes( CZ undoTracker ) throws KF
    {
        int regroupID = getRegroupID();
        KC regroupItem = m_dg.getRegroupItem( regroupID );
        BZ group = new BZ( m_dg );
        int off = m_dg.getShapeCount();
        // The loop bound is read again each pass. i-- sends i to delete and then steps it back, so
        // index i is read again after the removal.
        for( int i = 0 ; i < m_dg.getShapeCount() ; i++ )
        {
            YC shape = m_dg.getShapeImpl( i );
            if( regroupItem.m_fridNew == shape.getRegroupID() )
            {
                // off ends as the loop index of the last match; the group is added at that
                // position.
                off = i;
                m_dg.getPatriarchGroupShape().m_shapes.delete( i--, 1 );
                group.addShape( shape, undoTracker );
            }
        }
        // No matching shape means the regroup cannot be done.
        if( group.getShapeCount() == 0 )
            throw new MZ( MZ.eRegroupUnavailable );
        m_dg.addShape( group, off );
        m_dg.removeRegroupItem( regroupItem );
        if( regroupItem.m_fridOld > 0 )
            group.setRegroupID( regroupItem.m_fridOld );
        // Stops when this shape has no positive regroup id or its id was the one just rebuilt.
        // Otherwise it repeats with the same id against the item the drawing returns next.
        if( regroupID <= 0 || regroupID == regroupItem.m_fridNew )
            return group;
        return regroupShapes( undoTracker );
    }

    /**
     * Keeps the caller's object itself and drops the client anchor, with no check or invalidation.
     */
    public void setChildAnchor( QZ r )
    {
        childAnchor = r;
        clientAnchor = null;
    }
    
    public void setChildAnchor( int x1, int y1, int x2, int y2 )
    {
        // An existing child anchor is updated in place; one is created only when none exists.
        if( childAnchor == null )
            childAnchor = new QZ();
        childAnchor.set(x1, y1, x2, y2 );
        clientAnchor = null;
    }
    
    public void setClientAnchor( A_2 anchor ) throws CI.D_2
    {
        // The permission check throws before anything changes. Invalidation comes before the
        // change so the old position is refreshed. onPlacingShape and onPlacedShape bracket the
        // change.
        m_dg.getClient().checkAllowChanges( this );
        invalidate();
        m_dg.getClient().onPlacingShape( this );
        // The caller's anchor is never kept: it is cloned when no anchor exists, otherwise copied
        // into the current one.
        if( clientAnchor == null )
            clientAnchor = (A_2) anchor.clone(m_dg.m_dgg.getNullCopyInfo() );
        else
            clientAnchor.copy( anchor, m_dg.m_dgg.getNullCopyInfo() );
        m_dg.getClient().onPlacedShape( this );
        childAnchor = null;
        invalidateObjLayout();
    }
    
    public void setClientAnchorDirect( A_2 anchor ) throws CI.D_2
    {
        m_dg.getClient().checkAllowChanges( this );
        invalidate();
        m_dg.getClient().onPlacingShape( this );
        // Unlike setClientAnchor, this stores the caller's object itself.
        clientAnchor = anchor;
        m_dg.getClient().onPlacedShape( this );
        childAnchor = null;
        invalidateObjLayout();
    }
    
    /**
     * @return rotation in radians.
     */
    public double getRotation()
    {
        // Property 4 holds degrees; for example, 90 gives 90 × 2π / 360 = π/2.
        return (getDouble( (short) 4 ) * (2 * Math.PI) / 360);
    }
    
    public void setRotation( double rotation )
    {
        invalidate();
        // Radians are stored as degrees; π becomes 180.
        putDouble( (short) 4, rotation * 360 / (2 * Math.PI) );
        invalidateObjLayout();
    }
    
    /**
     * Property 904 holds the id that regroupShapes matches against.
     */
    public int getRegroupID()
    {
        return getInt( (short) 904 );
    }
    
    public void setRegroupID( int regroupID )
    {
        putInt( (short) 904, regroupID );
    }
    
    /**
     * Does nothing on this class.
     */
    public void ungroupShapes( CZ undoTracker ) throws KF
    {
    }

    public boolean usesArrowFormat()
    {
        return getBool( (short) 507 );
    }
    
    public boolean usesFillFormat()
    {
        return getBool( (short) 383 );
    }
    
    public boolean usesLineFormat()
    {
        return getBool( (short) 380 );
    }
    
    boolean isLinked()
    {
        return false;
    }
    
    boolean isSelectable()
    {
        return true;
    }

    public void addShapeView( DB view )
    {
        // Drains collected entries first. The new reference links itself at the head of the list,
        // so the discarded result stays reachable.
        pollReferenceQueue();
        new WeakShapeViewRef( view );
    }
    
    public void removeShapeView( DB view )
    {
        pollReferenceQueue();
        // view must have been registered with addShapeView and not removed since; findViewRef
        // returns null for a view it cannot find.
        findViewRef( view ).unlink();
    }
    
    WeakShapeViewRef getViewRefs()
    {
        pollReferenceQueue();
        return firstViewRef;
    }
    
    public void setFontsAsUsed()
    {
        if( hasClientTextbox() )
            m_ct.setFontsAsUsed();
    }
    
    /**
     * Inner class, so unlink edits the firstViewRef of the shape that made it. That holds even
     * when the group-wide queue hands it to another shape's poll.
     */
    class WeakShapeViewRef extends WeakReference
    {
        private WeakShapeViewRef previous;
        private WeakShapeViewRef next;
        
        DB getView()
        {
            return (DB) get();
        }
        
        WeakShapeViewRef getNext()
        {
            return next;
        }
        
        void unlink()
        {
            if( firstViewRef == this )
                firstViewRef = next;
            if( previous != null )
                previous.next = next;
            if( next != null )
                next.previous = previous;
            // Clearing both links makes a second unlink do nothing, for example when a reference
            // already removed through removeShapeView later comes off the queue.
            next = null;
            previous = null;
        }
        
        WeakShapeViewRef( DB view )
        {
            // Registered with the group's queue so that, once its view is collected,
            // pollReferenceQueue can find and unlink it.
            super( view, getReferenceQueue() );
            if( (next = firstViewRef) != null )
                next.previous = this;
            firstViewRef = this;
        }
    }
    private WeakShapeViewRef findViewRef( DB view )
    {
        // Matches by identity (==), not equals; returns null when the view is absent.
        for( WeakShapeViewRef cur = firstViewRef ; cur != null ; cur = cur.next )
        {
            if( view == cur.get() )
                return cur;
        }
        return null;
    }
    
    private void pollReferenceQueue()
    {
        ReferenceQueue rq = getReferenceQueue();
        WeakShapeViewRef ref;
        // Drains the whole queue; each reference unlinks itself from the list of its own shape.
        while( (ref = (WeakShapeViewRef) rq.poll()) != null )
            ref.unlink();
    }
    
    private ReferenceQueue getReferenceQueue()
    {
        return (ReferenceQueue) referenceQueueFactory.get( getGroup() );
    }

    public byte[] getLinkedFormulaBuffer()
    {
        return linkedFormulaBuffer;
    }
    
    public R.TZ getLinkedCalcformula()
    {
        return linkedCalcformula;
    }

    /**
     * The buffer and the calc formula are always set together.
     */
    public void setLinkedFormulaBuffer( byte[] linkedFormulaBuffer, R.TZ linkedCalcformula )
    {
        this.linkedFormulaBuffer = linkedFormulaBuffer;
        this.linkedCalcformula = linkedCalcformula;
    }

    public int getFillColor()
    {
        // The exact RGB saved by setFillColor wins unless that entry is index-only. Otherwise
        // property 385 is converted through the client palette.
        if( fillColorSpec != null && !fillColorSpec.isIndexOnly() )
            return fillColorSpec.getRGB();
        int msoColor = getInt( (short) 385 );
        return EZ.getRGB( m_dg.m_dgg.m_client.getPalette(), msoColor, msoColor );
    }
    
    public void setFillColor( int RGBColor )
    {
        // Keeps both the requested RGB and its palette color, so getFillColor can return the exact
        // RGB. getLineColor has no such saved value and always converts.
        int mso = EZ.getMsoColor( m_dg.m_dgg.m_client.getPalette(), RGBColor );
        fillColorSpec = new SZ( RGBColor, mso );
        putInt( (short) 385, mso );
    }
    
    public int getLineColor()
    {
        int msoColor = getInt( (short) 448 );
        return EZ.getRGB( m_dg.m_dgg.m_client.getPalette(), msoColor, msoColor );
    }
    
    public void setLineColor( int RGBColor )
    {
        putInt( (short) 448, EZ.getMsoColor( m_dg.m_dgg.m_client.getPalette(), RGBColor ) );
    }
    
    public int getLineWidth()
    {
        return getInt( (short) 459 );
    }
    
    public void setLineWidth( int width )
    {
        putInt( (short) 459, width );
    }
}
