/*
 * Tracks the IDE instances this adapter has opened and the CPU adapters connected through them.
 * Subclasses supply the per-CPU adapter through createIDECPUAdapter. connect checks the CPU
 * against its board's CPU list, opens the CPU's IDE, then creates, connects and records the
 * adapter. disconnect reverses these steps and may close the IDE. finalize disconnects every
 * recorded adapter and then destroys the IDEs that are still listed.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractIDEAdapter implements IIDEAdapter {
   protected ArrayList<IDE>                 m_ideList    = new ArrayList<IDE>();
   protected HashMap<IDECPU, IIDECPUAdapter> m_ideCPUList = new HashMap<IDECPU, IIDECPUAdapter>();

   @Override
   protected void finalize() throws Throwable {
      // Each pass takes an arbitrary remaining adapter; disconnect drops its map entry and may
      // close its IDE, so the loop ends once the map is empty.
      while(m_ideCPUList.size() > 0) {
         IIDECPUAdapter ideCPUAdapter = m_ideCPUList.values().iterator().next();
         disconnect(ideCPUAdapter);
         m_ideCPUList.values().remove(ideCPUAdapter);
      }
      IDE ide = null;
      // The IDEs left after the adapters are gone are destroyed in the order they were opened.
      while(m_ideList.size() > 0 && (ide = m_ideList.remove(0)) != null) {
         destroy(ide);
      }
      super.finalize();
   }

   /**
    * An IDE is recorded only if create returns 0; any other result closes the IDE again and makes
    * open return false.
    */
   protected boolean open(IDE ide) {
      if(ide.open()) {
         if(create(ide) == 0) {
            m_ideList.add(ide);
            return true;
         }
         ide.close();
      } else {
         return true;
      }
      return false;
   }

   protected void close(IDE ide) {
      // The IDE is dropped from the list and destroyed only when its own close reports true.
      if(ide.close()) {
         m_ideList.remove(ide);
         destroy(ide);
      }
   }

   public final IIDECPUAdapter connect(IDECPU ideCPU) {
      IIDECPUAdapter ideCPUAdapter = null;
      IDECPU[]    aIDECPU     = ideCPU.getIDEBoard().getCPUList();
      // make sure we've got the right CPU!
      for(int i = 0; i < aIDECPU.length; i++) {
         // A CPU matches when its board string and CPU name both equal an entry in the board's CPU
         // list; with no match, or when the IDE fails to open, the result is null and nothing is
         // recorded.
         if(ideCPU.getIDEBoard().toString().equals(aIDECPU[i].getIDEBoard().toString()) && ideCPU.getCPU().equals(aIDECPU[i].getCPU())) {
            if(!open(ideCPU.getIDE())) {
               return null;
            }
            ideCPUAdapter = createIDECPUAdapter(ideCPU);
            if(ideCPUAdapter != null) {
               ideCPUAdapter.connect();
               m_ideCPUList.put(ideCPU, ideCPUAdapter);
            }
            return ideCPUAdapter;
         }
      }
      return null;
   }

   public final void disconnect(IIDECPUAdapter ideCPUAdapter) {
      if(ideCPUAdapter == null) {
         return;
      }
      IDECPU ideCPU = ideCPUAdapter.getIDECPU();
      IDE    ide   = ideCPU.getIDE();
      ideCPUAdapter.disconnect();
      m_ideCPUList.remove(ideCPU);
      close(ide);
   }

   protected abstract IIDECPUAdapter createIDECPUAdapter(IDECPU ideCPU);
}
