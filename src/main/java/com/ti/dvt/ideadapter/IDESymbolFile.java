package com.ti.dvt.ideadapter;

/**
 * A symbol file loaded on a CPU, with the code and data start it was loaded at.
 */
public class IDESymbolFile {
   private String m_sFilename;
   private long   m_nCodeStart;
   private long   m_nDataStart;

   public IDESymbolFile(String sFilename, long nCodeStart, long nDataStart) {
      m_sFilename  = sFilename;
      m_nCodeStart = nCodeStart;
      m_nDataStart = nDataStart;
   }

   @Override
   public String toString() {
      return m_sFilename;
   }
}
