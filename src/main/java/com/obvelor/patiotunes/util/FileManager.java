/*
 * Reads and writes whole text files, either in the platform default encoding or in UTF-16, and
 * saves a styled document as RTF. The readers collect a file line by line into a StringBuffer. The
 * writers create any missing parent directories first, then replace the file or append to it.
 */
package com.obvelor.patiotunes.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class FileManager
{
    static String sep = System.getProperty("file.separator");
    
    /* Reads a text file and returns the entire file */
    public static StringBuffer readFile(File withFile) throws IOException
    {
        StringBuffer result = new StringBuffer();        
        
        // FileReader decodes with the platform default charset.
        BufferedReader in = new BufferedReader(new FileReader(withFile));
        String text;
        
        //Read the entire file...
        while ( (text = in.readLine()) != null)
        {
            // Each line gets "\n" whatever terminator the file used, so CRLF files come back with
            // LF and a final newline is added even when the file had none; an empty file gives an
            // empty buffer.
            result.append(text+"\n");
        }
        
        in.close();
        
        return result;
    }
    
    /* Reads a UTF-16 text file and returns the entire file */
    public static StringBuffer readFileUnicode(File withFile) throws IOException
    {
        StringBuffer result = new StringBuffer();        
        
        // Java's UTF-16 decoder honours a byte-order mark and assumes big-endian when there is
        // none.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(withFile), "UTF-16");
        BufferedReader in = new BufferedReader(reader);
        String text;
        
        //Read the entire file...
        while ( (text = in.readLine()) != null)
        {
            result.append(text+"\n");
        }
        
        in.close();
        
        return result;
    }
    
    public static void writeFile(File withFile, String withFileContent) throws IOException
    {
        // Overwrites any existing content.
        writeFile(withFile, withFileContent, false);
    }        
    
    public static void writeFile(File withFile, String withFileContent, boolean append) throws IOException
    {
        // withFile must have a parent path, because the result of getParentFile is used directly.
        if (! withFile.getParentFile().exists())
        {
            withFile.getParentFile().mkdirs();
        }
        
        // When append is true, text goes to the end of an existing file instead of replacing it.
        FileWriter writer = new FileWriter(withFile, append);
        BufferedWriter out = new BufferedWriter(writer);
        
        //Write the entire file...
        out.write(withFileContent);
        
        // Closing flushes the buffered writer; without it the text may never reach the file.
        out.close();
    }
    
    public static void writeFileUnicode(File withFile, String withFileContent) throws IOException
    {
        if (! withFile.getParentFile().exists())
        {
            withFile.getParentFile().mkdirs();
        }
        
        // The UTF-16 encoder writes a big-endian byte-order mark before the text, which
        // readFileUnicode can read back.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(withFile), "UTF-16");
        BufferedWriter out = new BufferedWriter(writer);
        
        //Write the entire file...
        out.write(withFileContent);
        
        out.close();
    }
    
    public static void writeRTF(File withFile, DefaultStyledDocument doc) throws IOException
    {
        try
        {
            RTFEditorKit kit = new RTFEditorKit();
            FileOutputStream out = new FileOutputStream(withFile);
            try
            {
                // Writes the whole document, from offset 0 to its length.
                kit.write(out, doc, 0, doc.getLength());
            }
            finally
            {
                out.close();
            }
        }
        catch (BadLocationException b)
        {
            // Turns the document-range error into an IOException, so callers handle a single
            // checked exception type.
            throw new IOException("Bad Location Exception");
        }
    }
}
