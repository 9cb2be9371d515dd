/*
 * Collects a system updater's answer and lets requestUpdate block until it comes. Any of the three
 * callbacks sets answered and wakes awaitResult, so the first one releases the waiter, and later
 * callbacks still update the fields.
 */
package tv.zalvetra.console.util;

import android.os.Bundle;

import tv.zalvetra.systemupdater.UpdateInformationListenerStub;

public class UpdateResultCallback extends UpdateInformationListenerStub
{
        private int resultCode;
        private String resultMessage;
        private String resultText;
        private final Object lock = new Object();
        private boolean answered;

        public String getResultText() 
        {
            return resultText;
        }

        public int getResultCode() 
        {
            return resultCode;
        }

        /**
         * The answered flag means a callback that arrives before the wait still counts, and the
         * loop absorbs spurious wakeups.
         */
        void awaitResult() throws InterruptedException
        {
            synchronized(lock)
            {
                while (!answered)
                {
                    lock.wait();
                }
            }
        }

        /**
         * Sets only the text, so if this answers first, getResultCode still returns 0.
         */
        @Override
        public void onMessage(String message) 
        {
            synchronized(lock)
            {
                this.resultText = message;
                answered = true;
                lock.notifyAll();
            }
        }

        @Override
        public void onStatusChanged(int statusCode, String statusMessage, Bundle extras) 
        {
            synchronized(lock)
            {
                resultCode = statusCode;
                resultMessage = statusMessage;
                answered = true;
                lock.notifyAll();
            }
        }

        @Override
        public void onFinished() 
        {
            synchronized(lock)
            {
                answered = true;
                lock.notifyAll();
            }
        }
    }
