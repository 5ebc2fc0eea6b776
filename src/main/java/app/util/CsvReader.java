/*
 * Reads semicolon-separated records with double-quote quoting from a character stream. readFields
 * pulls lines through readLine and splits them on separators outside quotes. When a quote is still
 * open at the end of a line, it reads the next line and joins the two with a newline, so one
 * record can span several lines. Both methods return null once the stream is exhausted.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CsvReader
{
    public final BufferedReader reader;

    public final char separator;
    public final char quoteChar;
    /**
     * Becomes false at the first null line and is never reset.
     */
    public boolean hasMoreLines = true;
    public boolean firstLineRead;

    public CsvReader(InputStreamReader reader)
	{
        this.reader = new BufferedReader(reader);
        separator = ';';
        quoteChar = '"';
    }

    public String readLine() throws IOException
	{
        String line = null;
        if (!firstLineRead)
		{
            firstLineRead = true;
        }
        line = reader.readLine();
        if (line == null)
		{
            hasMoreLines = false;
        }
        if (!hasMoreLines)
		{
            return null;
        }
        return line;
    }

    public String[] readFields() throws IOException
	{
        String line = readLine();
        if (!hasMoreLines || line == null)
		{
            return null;
        }
        ArrayList tokensOnThisLine = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        do 
		{
            if (inQuotes)
			{
                sb.append("\n");
                line = readLine();
                // If the stream ends inside quotes, the partial field, ending in a newline, is
                // returned as the last token.
                if (line == null) break;
            }
            for (int i=0; i < line.length(); i++)
			{
                char c = line.charAt(i);
				
				if (c == quoteChar)
				{
                    // Inside a quoted field a doubled quote gives one literal quote: "a""b" reads
                    // as a"b.
                    if (inQuotes && line.length() > i + 1 && line.charAt(i + 1) == quoteChar)
					{
                        sb.append(line.charAt(i + 1));
						
                        i++;
                    }
					else
					{
						inQuotes = !inQuotes;
						
						// A quote not next to a separator is kept as a literal character
                        if (i > 2 && line.charAt(i - 1) != separator && line.length() > i + 1 && line.charAt(i + 1) != separator)
						{
                            sb.append(c);
                        }
                    }
                }
				else if (c == separator && !inQuotes)
				{
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer();
                }
				else
				{
                    sb.append(c);
                }
            }
        } while (inQuotes);
        // The last field is added after the loop, so n separators outside quotes yield n + 1
        // fields, and an empty line yields one empty field.
        tokensOnThisLine.add(sb.toString());
        return (String[])tokensOnThisLine.toArray(new String[0]);
    }

}
