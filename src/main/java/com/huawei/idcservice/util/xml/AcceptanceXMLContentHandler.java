/*
 * SAX handler that turns acceptance XML into an AcceptanceTask tree. startElement dispatches on
 * each element's local name to create the task, its steps, counters and options, and endElement
 * undoes the nesting state. A stack of open steps decides whether a new step attaches to the task
 * or to the step around it. The acceptanceTask element must come before any step, and getTask is
 * read once parsing is done.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Task;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AcceptanceXMLContentHandler extends DefaultHandler {
    private AcceptanceTask acceptanceTask;

    private Counter currentCounter;

    /**
     * Stack of steps whose end tag has not been seen yet; its last entry is the innermost open
     * step.
     */
    private LinkedList<AcceptanceStep> stepList = new LinkedList<AcceptanceStep>();

    /**
     * True between a counter's start and end tags, so that options go to that counter instead of
     * the step.
     */
    private boolean currentTagIsCounter = false;

    /**
     * For acceptanceTask > stepA > stepB, stepA joins the task because the stack is empty, then
     * stepB becomes a sub-step of stepA. Pushing after attaching makes the new step the parent of
     * anything nested inside it.
     */
    private void setAcceptanceStep(Attributes attributes) {
        AcceptanceStep step = new AcceptanceStep();
        step.setAcceptanceStepForAttributes(attributes);
        if (stepList.isEmpty()) {
            acceptanceTask.addAcceptanceStep(step);
        } else {
            stepList.getLast().addSubSteps(step);
        }
        stepList.add(step);
    }

    private void setAcceptanceTask(Attributes attributes) {
        acceptanceTask = new AcceptanceTask();
        acceptanceTask.setAcceptanceTaskAttributes(attributes);
    }

    private void setCounter(Attributes attributes) {
        currentTagIsCounter = true;
        Counter counter = new Counter();
        counter.setCounterForAttributes(attributes);
        currentCounter = counter;
        // A counter belongs to the innermost open step, so it has to sit inside an acceptanceStep.
        stepList.getLast().addCounter(counter);
    }

    private void setOption(Attributes attributes) {
        Option option = new Option();
        // If there is no value attribute, getIndex returns -1 and getValue returns null for that
        // index.
        option.setValue(attributes.getValue(attributes.getIndex("value")));
        if (currentTagIsCounter) {
            currentCounter.addOption(option);
        } else {
            stepList.getLast().addOption(option);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Names are matched on localName, not qName.
        if ("acceptanceStep".equals(localName)) {
            // Popping on each step end tag keeps the stack in line with the XML nesting.
            stepList.removeLast();
        } else if ("counter".equals(localName)) {
            currentTagIsCounter = false;
        }
    }

    public Task getTask() {
        return acceptanceTask;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("acceptanceTask".equals(localName)) {
            setAcceptanceTask(attributes);
        } else if ("acceptanceStep".equals(localName)) {
            setAcceptanceStep(attributes);
        } else if ("counter".equals(localName)) {
            setCounter(attributes);
        } else if ("option".equals(localName)) {
            setOption(attributes);
        }
    }

}
