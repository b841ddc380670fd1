package com.zallador.ino.sxs;

import java.security.Permission;

/**
 * Guards the server's JVM from its extensions: extension code may not end the JVM with
 * System.exit. Extension code is an ASXJBase subclass, or a class loaded by a class loader that
 * is not the runtime's own or one of its parents. Everything else, loading sxcall and the
 * runtime's I/O included, is allowed.
 */
public class SXSSecurityManager extends SecurityManager
{
	public SXSSecurityManager () { }

	public void checkPermission ( Permission perm ) { }

	public void checkPermission ( Permission perm, Object context ) { }

	public void checkExit ( int status )
	{
		for ( Class c : getClassContext () )
		{
			if ( isExtension ( c ) )
			{
				throw new SecurityException ( "A server extension may not call System.exit (" + c.getName () + ")" );
			}
		}
	}

	private static boolean isExtension ( Class c )
	{
		if ( ASXJBase.class.isAssignableFrom ( c ) && c != ASXJBase.class )
		{
			return true;
		}
		ClassLoader own = SXSSecurityManager.class.getClassLoader ();
		//---	a loader of the runtime's chain is not an extension's:
		for ( ClassLoader l = own; l != null; l = l.getParent () )
		{
			if ( l == c.getClassLoader () )
			{
				return false;
			}
		}
		return c.getClassLoader () != null;
	}
}
