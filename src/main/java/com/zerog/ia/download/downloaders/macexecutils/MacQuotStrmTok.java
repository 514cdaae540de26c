package com.zerog.ia.download.downloaders.macexecutils;

import java.io.IOException;
import java.io.Reader;

/**
* The MacQuotStrmTok class is a utility that parses a stream into delimited tokens and
* treats quoted expressions as single tokens.
* The quoting behavior of this tokenizer differs from the StreamTokenizer quoting behavior, this
* tokenizer is designed to handle parsing of command line arguments.
*/
public class MacQuotStrmTok {

	private Reader in;

	// IO & delimiting
	private char quoteChar = '"';
	private char delimiter = ' ';
	private boolean delimiting = true;
	private int type = -1;
	// Token types
	public static final int NOTHING = -1;
	public static final int WORDS = -10;
	public static final int FULL_QUOTED = -11;
	public static final int HALF_QUOTED = -12;

	// Interpretation control
	private boolean drained = false;
	private boolean quoting = false;

	public MacQuotStrmTok(Reader in) {
		this.in = in;
	}

	/**
	* Returns the encountered token type during the parse.
	*/
	public int getType() { return type; }

	/**
	* Set the character that is considered to be a 'quote'.
	*/
	public void setQuoteChar(char c) { quoteChar = c; }

	/**
	* Get the character that is currently considered to be a 'quote'.
	*/
	public char getQuoteChar() { return quoteChar; }

	/**
	* Set the character that is considered to be a 'delimiter'.
	*/
	public void setDelimiter(char c) { delimiter = c; }

	/**
	* Get the character that is currently considered to be a 'delimiter'.
	*/
	public char getDelimiter() { return delimiter; }

	/**
	* Check whether the stream is currently being parsed into tokens.
	*/
	public boolean isDelimiting() { return delimiting; }

	/**
	* Set the delimiting condition.
	*/
	public void setDelimiting(boolean delimiting) { this.delimiting = delimiting; }

	/**
	* Reads characters in from the source stream until a delimiter character
	* boundary is reached.  The delimiter is specified via setDelimiter(char c).
	* Stream delimiting may be checked via isDelimiting() and can be set via setDelimiting(boolean b).
	* Quoted expressions are composed of characters bounded by the character specified via
	* setQuoteChar(char c) and are treated as single tokens.  One backslash before a quote
	* will prevent that quote from being considered the boundary of a quoted string: \" will
	* parse to ".  If a FULL_QUOTED string is parsed, then only the contents of the quotes
	* are returned.
	* Unquoted tokens are of type WORDS.  Tokens of type HALF_QUOTED are only returned when
	* the stream ends while still quoting.  Returns null once the stream is exhausted.
	*/
	public String getNextToken() {
		StringBuffer buf = new StringBuffer();
		int c;
		boolean gotSlash = false;

		if (drained) {
			type = NOTHING;
			return null;
		}
		try {
			while ((c = in.read()) != -1) {
				if (c == '\\') { // slash
					if (gotSlash) { // a slash following a slash, slash should't change
						buf.append("\\");
						gotSlash = false;
					} else { // Previous char wasn't a slash
						gotSlash = true;
					}
				} else if (c == quoteChar) {
					if (gotSlash) { // escaped quote
						buf.append("\"");
						gotSlash = false;
					} else if (quoting) { // exiting
						type = FULL_QUOTED;
						quoting = false;
						return buf.toString();
					} else { // entering
						quoting = true;
						// If expression parsed so far, then return that expression first
						if (buf.length() > 0) {
							type = WORDS;
							return buf.toString();
						}
					}
				} else if (isDelimiting() && (c == delimiter) && !quoting) {
					if (gotSlash) { // that slash was just a slash
						buf.append("\\");
						gotSlash = false;
					}
					if (buf.length() > 0) {
						type = WORDS;
						return buf.toString();
					}
				} else { // plain character following	plain character (or slash)
					if (gotSlash) { // a lone backslash before a plain character is kept
						buf.append("\\");
						gotSlash = false;
					}
					buf.append(String.valueOf((char)c));
				}
			} // while loop exited, must mean stream is empty.
		} catch (IOException e) {
			e.printStackTrace();
		}
		drained = true;
		if (quoting) {
			type = HALF_QUOTED;
		} else {
			type = WORDS;
		}

		if (buf.length()>0) {
			return buf.toString();
		} else {
			return null;
		}
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ioe) {
			ioe.printStackTrace();
			}
		}
	}
}
