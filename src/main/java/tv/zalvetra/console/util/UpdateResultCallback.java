package tv.zalvetra.console.util;

import android.os.Bundle;

import tv.zalvetra.systemupdater.UpdateInformationListenerStub;

public class UpdateResultCallback extends UpdateInformationListenerStub
{
        private int resultCode;
        private String resultMessage;
        private String resultText;
        private final Object lock = new Object();

        public String getResultText() 
        {
            return resultText;
        }

        public int getResultCode() 
        {
            return resultCode;
        }

        void awaitResult() throws InterruptedException
        {
            synchronized(lock)
            {
                lock.wait();
            }
        }

        @Override
        public void onMessage(String message) 
        {
            synchronized(lock)
            {
                this.resultText = message;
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
                lock.notifyAll();
            }
        }

        @Override
        public void onFinished() 
        {
            synchronized(lock)
            {
                lock.notifyAll();
            }
        }
    }
