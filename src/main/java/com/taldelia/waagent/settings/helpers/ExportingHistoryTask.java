/*
 * Writes every monitored sender's messages into one HTML file under the app's external files
 * directory. The constructor takes the sender list once, makes sure the target folder exists and
 * fixes the file name, so saveFile and getTheLastExportedFile resolve the same path. saveFile
 * writes the opening tags, then a title, then one block per sender, then the closing tags. It
 * calls the listener only after the file is fully written; on any failure it deletes the file and
 * shows a toast.
 */
package com.taldelia.waagent.settings.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class ExportingHistoryTask {

    /**
     * Folder name under getExternalFilesDir that holds the export; createParent, saveFile and
     * getTheLastExportedFile must all use it to agree on one path.
     */
    public static final String PARENT_FILE_NAME = "exported chats history";
    public static final String HTML_EXTENSION = ".html";

    private Activity activity;

    //region =============================================================================>tools
    private ExportedFileCompleteListener listener;
    private MonitoredMessageRetriever retriever;
    /**
     * Captured once in the constructor, so senders that appear later are not exported, while each
     * listed sender's messages are fetched fresh during saveFile.
     */
    private List<String> sendersNamesList;//the senders list that the retriever provides
    private String fileName;
    //endregion


    //region =============================================================================>lifecycle

    public ExportingHistoryTask(Activity activity, ExportedFileCompleteListener listener){
        this.activity = activity;
        this.listener = listener;
        retriever = new MonitoredMessageRetriever(activity);
        this.sendersNamesList = retriever.getFinalSendersNames();
        createParent();
        // The name is a string resource formatted with the app name plus ".html". It is the same
        // for every export, and FileWriter truncates, so each export replaces the previous file.
        fileName = activity.getString(R.string.exported_chat_history_file_name,
                activity.getString(GeneralUtilsParent.getAppNameRes())) + HTML_EXTENSION;
    }


    private void createParent(){
        File externalFilesDir = activity.getExternalFilesDir(null);
        File parent = new File(externalFilesDir,PARENT_FILE_NAME);
        if(!parent.exists()){
            // If the folder still does not exist after this, opening the writer in saveFile throws
            // and ends in its catch branch.
            parent.mkdir();
        }

    }
    //endregion


    //region =============================================================================>create the file
    public void saveFile() {

        File parent = activity.getExternalFilesDir(null);
        File file = new File(parent + File.separator + PARENT_FILE_NAME,fileName);

        //if nothing to show
        if(sendersNamesList.size()<=0){
            // An empty sender list returns before the file is opened, so no file is written or
            // replaced and the listener is not called.
            return;
        }

        // The writer is also closed when a write fails.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {

            // The order matters: the opening tags come first and the closing ones come last, so
            // the sender blocks end up inside body.
            createDocHeader(bufferedWriter);
            createDocTitle(bufferedWriter);

            for(int i=0;i<sendersNamesList.size();i++){
                String currentSenderName = sendersNamesList.get(i);
                ArrayList<WAMessage> currentSenderMessages = retriever.getFinalMessagesOfThisSender(currentSenderName);
                // htmlEncode escapes markup characters, so a name such as "A<B>" is written as
                // "A&lt;B&gt;" and cannot break the page.
                bufferedWriter.write("<b><p>"+TextUtils.htmlEncode(currentSenderName)+"</p></b>");
                breakLine(bufferedWriter);
                for(int j=0;j<currentSenderMessages.size();j++){
                    WAMessage currentMessage = currentSenderMessages.get(j);
                    writeAMessage(bufferedWriter,currentMessage);
                }

                // Two breaks separate one sender's block from the next.
                breakLine(bufferedWriter);
                breakLine(bufferedWriter);
            }

            createDocBottom(bufferedWriter);

            // The explicit close flushes the buffer before the listener runs, so the listener sees
            // a complete file on disk. The second close by try-with-resources has no further
            // effect.
            bufferedWriter.close();

            //listener
            listener.onExportFileCompleted();


        } catch (Exception e) {
            // A failed export leaves no partial file, and the user is told.
            file.delete();
            // Any exception inside the try, including one thrown by the listener, lands here.
            GeneralUtilsParent.toastLong(activity, R.string.export_failed_toast);
        }


    }

    private void createDocHeader(BufferedWriter bufferedWriter)throws Exception {
        bufferedWriter.write("<!DOCTYPE html>");
        bufferedWriter.newLine();
        bufferedWriter.write("<html>");
        bufferedWriter.newLine();
        bufferedWriter.write("<body>");

    }

    private void createDocTitle(BufferedWriter bufferedWriter)throws Exception {
        bufferedWriter.write("<h4>");
        String appName = activity.getString(GeneralUtilsParent.getAppNameRes());
        // The title is stamped with the export time, to the second.
        String currentDate = DisplayingDatesUtils.getDateFromTimeStampUntilSeconds(System.currentTimeMillis());
        bufferedWriter.write(activity.getString(R.string.chat_history_file_header,appName,currentDate));
        bufferedWriter.write("</h4>");
        breakLine(bufferedWriter);

    }

    private void breakLine(BufferedWriter bufferedWriter)throws Exception{
        bufferedWriter.write("<br>");
    }


    private void createDocBottom(BufferedWriter bufferedWriter)throws Exception {

        bufferedWriter.write("</body>");
        bufferedWriter.newLine();
        bufferedWriter.write("</html>");
    }


    /**
     * Each message becomes one paragraph of its posting time, " :" and its body, for example
     * "<p>DATE :a&lt;b</p>" for the body "a<b". Only the body is HTML-encoded.
     */
    private void writeAMessage(BufferedWriter bufferedWriter, WAMessage currentMessage) throws Exception {

        bufferedWriter.write("<p>");
        bufferedWriter.write(DisplayingDatesUtils.getDateFromTimeStampUntilSeconds(currentMessage.getPostingTime()));
        bufferedWriter.write(" :");
        bufferedWriter.write(TextUtils.htmlEncode(currentMessage.getMessageBody()));
        bufferedWriter.write("</p>");
    }
    //endregion


    //region =============================================================================>last exported file
    public File getTheLastExportedFile(){

        // This rebuilds the same path as saveFile without checking that the file exists, so it
        // points at a real file only after a successful export.
        File parent = activity.getExternalFilesDir(null);
        return new File(parent + File.separator + PARENT_FILE_NAME,fileName);
    }
    //endregion
}
