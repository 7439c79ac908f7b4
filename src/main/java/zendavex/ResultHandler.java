package zendavex;

/** Passes the scan result of a ZendaVex thread to the GUI. */
class ResultHandler implements Runnable {
        final ZendaVex zendaVex;

        ResultHandler(ZendaVex rd) {
            zendaVex = rd;
        }

        /**
         * The result is read when this runs, not when the handler is created.
         */
        public void run() { VisRDGUI.handleData(zendaVex.getResult());    }
}
