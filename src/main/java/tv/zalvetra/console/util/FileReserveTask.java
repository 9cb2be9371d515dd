/*
 * Background task that grows a RandomAccessFile to at least 200 MiB by writing zero-filled 50 MiB
 * blocks, then closes it. Write errors are only logged.
 */
package tv.zalvetra.console.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

final class FileReserveTask extends AsyncTask<Void, Void, Void>
{
    final RandomAccessFile file;
    
    FileReserveTask(RandomAccessFile file)
    {
        this.file = file;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
        Log.d("SystemUpdateUtils", "Starting file build");
        final byte[] writeBuffer = new byte[50 * 1024 * 1024];
        try
        {
            long fileLength = file.length();
            // Each write lands at the file pointer, and the length is read again on every pass.
            // From an empty file at offset 0, four writes reach exactly 209,715,200 bytes.
            while (fileLength < 200 * 1024 * 1024)
            {
                file.write(writeBuffer);                
                fileLength = file.length();
            }
            file.close();
        }
        catch (IOException e)
        {
            Log.e("SystemUpdateUtils", "Unable to reserve enough space for system updates.", e);
        }
        Log.d("SystemUpdateUtils", "Ending file build");
        return null;
    }
};
