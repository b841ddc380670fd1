package ext;

import com.zallador.ino.sxs.ASXJBase;

/**
 * A server extension for the tests: the host calls its inherited callbacks, and quit, which a
 * server extension may not do.
 */
public class SampleExtension extends ASXJBase
{
	public SampleExtension () { }

	public int quit ()
	{
		System.exit ( 3 );
		return 0;
	}
}
