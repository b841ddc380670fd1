package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Inserts text just before the closing brace of the first top-level block of the source file. The
 * constructor copies everything up to that brace into a temp file, write() appends after it, and
 * close() adds the brace and the rest of the file.
 */
public class SXFWriter extends Writer {
	private File sourcefn;
	private TempFile tempFile;
	/**
	 * Holds back the closing '}' of the first block so written text lands before it. It stays 0
	 * when no matching brace was found.
	 */
	private char cRest = 0;
	FileReader src;
	FileWriter dest;
	

	
	/**
	 * Writer that allows to replace a section within the source file with
	 * string data written to this writer object.
	 * @param source name of the source file
	 * @throws IOException
	 */
	public SXFWriter(String source) throws IOException {
		sourcefn = new File(source);
		tempFile = makeTempfile();
		copyClass();
	}
	
	/**
	 * write method to append string data to the destination file.
	 * Before writing actually begins, the source file data is read into
	 * a temp file up to the section that should be replaced. After this 
	 * section has been skipped, this method will copy the data into the
	 * destination file.
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {
		dest.write(cbuf, off, len);
	}

	/**
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
		dest.flush();
	}

	/**
	 * This method will skip the source file content until the end of the
	 * replaced data section and append it to the destination file.
	 * Then both, source and destination are closed, and the source file
	 * is replaced by the destination.
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
		// cRest is set only when copyClass found the '}' closing the first block. Only then are
		// that brace and the remaining source copied.
		if (cRest != 0) {
			dest.write(cRest);
			copyRest();
		}
		// Both streams must be closed before the source is deleted and the temp file takes its
		// name.
		src.close();
		dest.close();
		sourcefn.delete();		
		tempFile.renameTo(sourcefn);
	}
	
	private TempFile makeTempfile() throws IOException {
		return TempFile.createTempFile("jsx", ".java", new File(sourcefn.getParent()));
	}
	
	/**
	 * Copies up to and including the first '{', then through its nested blocks. The unmatched '}'
	 * is not written but kept in cRest.
	 */
	private void copyClass() throws IOException {
		src = new FileReader(sourcefn);
		dest = new FileWriter(tempFile.getFile());
		char c = skipToBlock();
		if (c == '{') {
			dest.write(c);
			c = skipEndOfBlock();
			if (c == '}')
				cRest = c;
		}
	}
	
	private char skipToBlock() throws IOException {
		return skipToChar('{', '}');
	}
	
	private char copyRest() throws IOException {
		// Uses 0 as delimiter, so it copies until end of file or a NUL character.
		return skipToChar((char)0);
	}

	
	/**
	 * Copies nested "{...}" pairs recursively and returns the first unmatched '}', or 0 at end of
	 * file. Example: after "{", the input " a { b } c }" copies " a { b } c " and returns '}'.
	 */
	private char skipEndOfBlock() throws IOException {
		while (true) {
			char c = skipToBlock();
			if (c != '{')
				return c;
			dest.write(c);
			c = skipEndOfBlock();
			if (c != '}')
				return c;
			dest.write(c);
		}
	}
	
	
	private char skipToChar(char dlm1) throws IOException {
 		
		return skipToChar(dlm1, (char)0);
	}
	
	/**
	 * Copies characters until one matches a delimiter, which is returned but not written. Returns
	 * 0 at end of file. A 0 delimiter also matches a NUL in the file.
	 */
	private char skipToChar(char dlm1, char dlm2) throws IOException {
		int i;
		
		while ((i = src.read()) >= 0) {
			if (i == dlm1 || i == dlm2)
				return (char)i;
			dest.write(i);		
		}
		return 0;
	}
}
