package tv.zalvetra.console.util.unmount;

// Dismisses the progress dialog after the success message
class DismissRunnable implements Runnable {
    final MediaUnmountReceiver receiver;

    DismissRunnable(MediaUnmountReceiver receiver) {
        this.receiver = receiver;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Dismisses the fragment owned by the receiver, one second after the success message.
        receiver.fragment.dismiss();
    }
}
