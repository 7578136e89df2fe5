package com.ti.dvt.ideadapter;

/**
 * A board on an IDEConnection. Its CPUs are listed by the adapter of the connection's IDE.
 */
public class IDEBoard {
   private IDEConnection m_ideConnection;
   private String        m_sName;

   public IDEBoard(IDEConnection ideConnection, String sName) {
      m_ideConnection = ideConnection;
      m_sName         = sName;
   }

   @Override
   public String toString() {
      return m_sName;
   }

   public IDEConnection getIDEConnection() {
      return m_ideConnection;
   }

   public IDECPU[] getCPUList() {
      return m_ideConnection.getIDE().getIDEAdapter().getCPUList(this);
   }
}
