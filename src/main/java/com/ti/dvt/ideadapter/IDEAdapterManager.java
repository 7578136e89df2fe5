package com.ti.dvt.ideadapter;

/**
 * Keeps the board and CPU a caller works with; IDECPU.dispose clears them when they go away.
 */
public class IDEAdapterManager {
   private static IDEBoard m_ideBoard = null;
   private static IDECPU   m_ideCPU   = null;

   public static synchronized IDEBoard getCurrentIDEBoard() {
      return m_ideBoard;
   }

   public static synchronized void setCurrentIDEBoard(IDEBoard ideBoard) {
      m_ideBoard = ideBoard;
   }

   public static synchronized IDECPU getCurrentIDECPU() {
      return m_ideCPU;
   }

   public static synchronized void setCurrentIDECPU(IDECPU ideCPU) {
      m_ideCPU = ideCPU;
   }
}
