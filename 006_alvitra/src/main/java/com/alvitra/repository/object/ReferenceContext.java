package com.alvitra.repository.object;

import com.alvitra.Trace;
import com.alvitra.lib.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * This class defines a reference context.
 * 
 */
public class ReferenceContext {

    public static ReferenceContext ROOT;
    public static ReferenceContext NULL;

    private ReferenceContext parent = null;
    private String ctxName = "/";
    private byte[] refObject = null;

    static {
        try {
            ROOT = new ReferenceContext( null, "/" );
            NULL = new ReferenceContext( null, null );
        } catch ( NamingException exception ) {
            Trace.logException( ReferenceContext.class, exception, true );
            Trace.logError( ReferenceContext.class, "INTERNAL ERROR" );
        }
    }

    /**
     * Constructs an instance of <code>ReferenceContext</code>.
     * 
     * @param parentContext
     *        The parent reference context defining the reference context to
     *        which this reference context belongs.
     * @param ctxNamespace
     *        The name space of this reference context relative to its parent.
     * @throws NamingException
     *        if a name space element contains invalid characters.
     */
    public ReferenceContext( ReferenceContext parentContext, String ctxNamespace ) throws NamingException {
        if ( ( parentContext != null ) && ( ctxNamespace != null ) ) {
            ctxNamespace = ctxNamespace.replace( File.separator, "/" );
            StringTokenizer ns = new StringTokenizer( ctxNamespace, "/" );
            if ( ns.countTokens() == 1 ) {
                String nsName = ns.nextToken();
                if ( StringUtils.validateString( nsName ) == false ) {
                    throw new NamingException( "Name space element contains invalid characters '" + nsName + "'." );
                }
                parent = parentContext;
                ctxName = nsName;
            } else {
                String nsName = ns.nextToken();
                if ( StringUtils.validateString( nsName ) == false ) {
                    throw new NamingException( "Name space element contains invalid characters '" + nsName + "'." );
                }
                ReferenceContext ctx = new ReferenceContext( parentContext, nsName );
                while ( ns.hasMoreTokens() ) {
                    nsName = ns.nextToken();
                    if ( StringUtils.validateString( nsName ) == false ) {
                        throw new NamingException( "Name space contains invalid characters '" + ctxNamespace + "'." );
                    }
                    ctx = new ReferenceContext( ctx, nsName );
                }
                parent = ctx.getParentContext();
                ctxName = ctx.getContextName();
            }
        }
    }

    /**
     * Returns true if this reference context is the root context.
     * 
     * @return true if this reference context is the root context.
     */
    public boolean isRoot() {
        return ( parent == null );
    }

    /**
     * Returns the reference context name.
     * 
     * @return the reference context name.
     */
    public String getContextName() {
        return ( ctxName );
    }

    /**
     * Returns the parent reference context.
     * 
     * @return the parent reference context.
     */
    public ReferenceContext getParentContext() {
        return ( parent );
    }

    /**
     * Returns the reference context name space.
     * 
     * @return the reference context name space.
     */
    public String getContextNameSpace() {
        if ( getContextName().equals( "/" ) ) {
            return ( getContextName() );
        }
        StringBuffer ctxNameSpace = new StringBuffer();
        ReferenceContext ctx = this;
        while ( ctx.getParentContext() != null ) {
            ctxNameSpace.insert( 0, "/" + ctx.getContextName() );
            ctx = ctx.getParentContext();
        }
        return ( ctxNameSpace.toString() );
    }

    /**
     * Returns the reference object; always an empty array.
     * 
     * @return an empty array.
     */
    public byte[] getRefObject() {
        return ( new byte[0] );
    }

    /**
     * Sets the reference object.
     * 
     * @param ref
     *        The reference object.
     */
    public void setRefObject( byte[] ref ) {
        refObject = ref;
    }

    @Override
    public String toString() {
        return ( getContextNameSpace() );
    }

    @Override
    public boolean equals( Object other ) {
        if ( this == other ) {
            return true;
        } else if ( other instanceof ReferenceContext ) {
            ReferenceContext otherContext = ( ReferenceContext ) other;
            return equals( ctxName, otherContext.ctxName ) && equals( parent, otherContext.parent ) && Arrays.equals( refObject, otherContext.refObject );
        }
        return false;
    }

    private boolean equals( Object first, Object second ) {
        return ( first != null ? first.equals( second ) : second == null );
    }

    @Override
    public int hashCode() {
        int result = parent != null ? parent.hashCode() : 0;
        result = 31 * result + ( ctxName != null ? ctxName.hashCode() : 0 );
        result = 31 * result + ( refObject != null ? Arrays.hashCode( refObject ) : 0 );
        return result;
    }
}
