/*
 * Converts an error response between a MimbError chain and a fault-shaped message tree. serialize
 * adds a Fault child holding faultcode, faultstring and detail/MimbAgentException, then writes the
 * error and its causes recursively as nested CauseException children. deserialize reads faultcode,
 * faultstring and detail as direct children of the object it receives. It rebuilds the chain
 * through parseException and falls back to an Unknown error when no exception data is present.
 */
package MITI.mimb.message;

import MITI.mimb.driver.MimbError;
import MITI.mimb.message.mimb.response.MimbResponse;

import java.util.ArrayList;

public class ErrorResponse extends MimbResponse {

    /**
     * Null until set or deserialized; serialize needs it to be set.
     */
    private MimbError error;  

    public MimbError getError() {
        return error;
    }

    public void setError(MimbError error) { 
        this.error = error;
    }

    @Override
    public void deserialize(MessageObject root) {
        MessageObject detailObject = root.getFirstChild("detail");
        
        // parse the inner exception data; the detail element is optional
        this.error = detailObject != null ? parseException(detailObject.getFirstChild("MimbAgentException")) : null;
        
        // This fallback is used both when detail is missing and when detail has no
        // MimbAgentException child.
        if (this.error == null) {
            this.error = new MimbError("Unknown error");
        }
        
        // The fault string and code are copied onto whichever error was built, including the
        // fallback.
        this.error.setFaultString(root.getFirstChild("faultstring").getText());
        this.error.setFaultCode(root.getFirstChild("faultcode").getText());
    }
    
    /**
     * Recursion follows CauseException children down the chain. The first missing child returns
     * null, which ends the cause chain.
     */
    private MimbError parseException(MessageObject exceptionObject) {
        MimbError retVal = null;
        if (exceptionObject != null) {
            retVal = new MimbError(exceptionObject.getAttribute("errorMessage"));
            retVal.setStackTraceLines(parseStackTraceLines(exceptionObject.getFirstChild("StackTraceLines")));
            retVal.setCause(parseException(exceptionObject.getFirstChild("CauseException")));
        }
        return retVal;
    }
    
    private ArrayList<String> parseStackTraceLines(MessageObject traceLinesObject) {
        ArrayList<String> stackTraceLines = new ArrayList<>();
        // the StackTraceLines element is omitted when there are no stack trace lines
        if (traceLinesObject == null) {
            return stackTraceLines;
        }
        // Lines without text are skipped, so the list can be shorter than the number of
        // StackTraceLine elements.
        for (MessageObject stackTraceLineObject : traceLinesObject.list("StackTraceLine")) {
            String text = stackTraceLineObject.getText();
            if (text != null) {
                stackTraceLines.add(text);
            }
        }
        return stackTraceLines;
    }    

    @Override
    protected void serialize(MessageObject root) {
        // based on the SOAP standard
        MessageObject faultObject = root.addChild("Fault");
        // error must have been set before this point; a null error fails on this line.
        faultObject.addChild("faultcode").setText(error.getFaultCode());        
        faultObject.addChild("faultstring").setText(error.getFaultString());
        MessageObject detailObject = faultObject.addChild("detail");
        MessageObject exceptionObject = detailObject.addChild("MimbAgentException");        
        printException(error, exceptionObject);
    }
    
    /**
     * A null stack trace list writes no StackTraceLines element, while an empty one writes an
     * empty element. parseStackTraceLines reads both back as an empty list.
     */
    private void printException(MimbError exception, MessageObject exceptionObject) {
        exceptionObject.setAttribute("errorMessage", exception.getMessage());
        
        if (exception.getStackTraceLines() != null) {
            MessageObject stackTraceLinesObject = exceptionObject.addChild("StackTraceLines");
            for (String stl : exception.getStackTraceLines()) {
                MessageObject stackTraceLineObject = stackTraceLinesObject.addChild("StackTraceLine");
                stackTraceLineObject.setText(stl);
            }
        }
        
        if (exception.getCause() != null) {
            MessageObject causeObject = exceptionObject.addChild("CauseException");
            printException(exception.getCause(), causeObject);
        }
    }
    
}
