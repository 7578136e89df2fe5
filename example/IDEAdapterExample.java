/*
 * Runs a debug session end to end on the simulated host. It takes the first IDE, connection and
 * board the adapter lists, puts a printing listener on each CPU, and connects the IDE so each CPU
 * gets its adapter. It then drives the first CPU through target connect, a memory write and
 * read-back, a breakpoint, run and halt. The order matters: CPU calls made before ide.connect() or
 * after ide.disconnect() reach no adapter.
 */
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEBoard;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDEConnection;
import com.ti.dvt.ideadapter.IIDEAdapter;

import simhost.SimulatedIDEAdapter;

/**
 * Drives a debug session through the library, with the stand-in host of stubs/ as the IDE.
 */
public class IDEAdapterExample {
   public static void main(String[] args) {
      IIDEAdapter ideAdapter = new SimulatedIDEAdapter();
      IDE ide = ideAdapter.getIDEList()[0];
      IDEConnection ideConnection = ideAdapter.getConnectionList(ide)[0];
      IDEBoard ideBoard = ideAdapter.getBoardList(ideConnection)[0];
      System.out.println("IDE " + ide + ", connection " + ideConnection + ", board " + ideBoard);

      IDECPU[] aIDECPU = ideBoard.getCPUList();
      for(final IDECPU ideCPU : aIDECPU) {
         System.out.println("CPU " + ideCPU);
         ideCPU.addEventListener(new IDECPU.IIDECPUEventListener() {
            public void onIDECPUEvent(int event) {
               System.out.println("  event " + event + " from " + ideCPU);
            }
         });
      }

      ide.connect();
      IDECPU ideCPU = aIDECPU[0];
      System.out.println("targetConnect: " + ideCPU.targetConnect());
      System.out.println("writeMemory: " + ideCPU.writeMemory(0x1000, (short)1, IDECPU.WORDS, new int[] { 7, 42 }));
      int[] nBuffer = new int[2];
      // Reads back the page and address just written, so the buffer holds 7 and 42.
      System.out.println("readMemory: " + ideCPU.readMemory(0x1000, (short)1, IDECPU.WORDS, nBuffer) + ", read back " + nBuffer[0] + " " + nBuffer[1]);
      System.out.println("addBreakpoint: " + ideCPU.addBreakpoint("main.c", 12));
      System.out.println("run: " + ideCPU.run() + ", state " + ideCPU.getTargetRunningState());
      System.out.println("halt: " + ideCPU.halt() + ", state " + ideCPU.getTargetRunningState());
      ide.disconnect();
      // The disconnect disposed each CPU's adapter, so run answers -1 here instead of a target
      // result.
      System.out.println("after disconnect, run: " + ideCPU.run());
   }
}
