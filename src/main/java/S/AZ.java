package S;

import CI.AJ;
import CI.NB;
import CI.VF;
import CI.XD;
import CI.XF;

final class AZ extends AJ {
    private final int index;
    private final X_2 factory;
    private Client client;
    private JZ resolved;
    
    
    interface Client extends VF {
        AZ getHandleFactory();
    }
    
    
    AZ( X_2 factory, Client client, int index ) {
        this.factory = factory;
        this.client = client;
        this.index = index;
    }
    
    
    protected AZ( AZ src, CI.SI_2 map ) {
        super( src, map );
        index  = src.index;
        factory = ( X_2 )src.factory.getDstCopy( map );
    }


    @Override
    protected NB I( CI.SI_2 map ) {
        return new AZ( this, map );
    }


    @Override
    protected void I( CI.X_2 src, CI.SI_2 map ) {
        AZ _src = ( AZ )src;
        super.I( src, map );
        client = ( Client )EZ.getDstCopy( _src.client, map );
        resolved = ( JZ )EZ.getDstCopy( _src.resolved, map );
    }
    
    
    @Override
    public XF getBorrowingClient() {
        return client;
    }
    
    
    @Override
    protected VF C( CI.SI_2 map ) {
        // Builds a new handle factory from the mapped group for the mapped client.
        Client client = ( Client )this.client.getDstCopy( map );
        return (( X_2 )factory.getDstCopy( map )).newHandleFactory( client );
    }


    void setClient( Client client, XD context ) {
        this.client = client;
    }


    // The next shape ID: from the cluster of the last one, else from a new cluster.
    JZ resolve() {
        return resolved =
            ( resolved != null ) ? resolved.getCluster().nextID()
                                 : factory.newCluster( this ).nextID(); 
    }


    void init( int spidMax, XD context ) throws Exception {
        // Must not be called while LI.RunawaySpids.isActive(context) holds.
        if( LI.RunawaySpids.isActive( context ) ) throw new java.lang.AssertionError();
        resolved = factory.getID( this, spidMax, context );
    }


    int getIndex() {
        return index;
    }


    JZ getResolved() {
        return resolved;
    }
}
