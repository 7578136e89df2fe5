package com.ti.dvt.ideadapter;

/**
 * A connection of an IDE to its boards.
 */
public class IDEConnection {
   private IDE    m_ide;
   private String m_sName;

   public IDEConnection(IDE ide, String sName) {
      m_ide   = ide;
      m_sName = sName;
   }

   @Override
   public String toString() {
      return m_sName;
   }

   public IDE getIDE() {
      return m_ide;
   }
}
