package com.zallador.ino.sxs;

/**
 * A mutable int, for the handles and lengths that the callbacks hand back.
 */
public class IntRef
{
	private int		m_val;

	public IntRef () { }

	public IntRef ( int val ) { m_val = val; }

	public int		getVal () { return m_val; }

	public void		setVal ( int val ) { m_val = val; }
}
