/*
 * SAX handler that builds a StartUpPatrolTask tree from XML. startUpPatrolStep elements nest
 * through a stack of open steps, and counters groups belong to the innermost step. Counters go
 * into the latest group, and options go to the latest counter or to the innermost step.
 * startElement creates objects by local name and endElement pops steps and clears the counters
 * flag. A startUpPatrolTask element must come first, and getTask returns the task once parsing
 * ends.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.Task;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class StartUpPatrolXMLContentHandler extends DefaultHandler {
    private StartUpPatrolTask startUpPatrolTask;

    /**
     * Group most recently opened; counter elements that follow are added to it.
     */
    private Counters currentCounters;

    /**
     * Latest counter; options inside counters attach to it.
     */
    private Counter currentCounter;

    /**
     * True from a counters start tag to its end tag.
     */
    private boolean currentTagIsCounters = false;

    /**
     * Stack of open steps; its last entry is the innermost step and the parent of nested ones.
     */
    private LinkedList<StartUpPatrolStep> stepList = new LinkedList<>();

    private void setCounter(Attributes attributes) {
        Counter counter = new Counter();
        counter.setCounterForAttributes(attributes);
        currentCounter = counter;
        // A counter outside any counters group has no current group to join.
        currentCounters.addCounter(counter);
    }

    /**
     * The group attaches to the innermost open step, so it must be inside a startUpPatrolStep.
     */
    private void setCounters(Attributes attributes) {
        currentTagIsCounters = true;
        Counters counters = new Counters();
        counters.setCountersAttributes(attributes);
        stepList.getLast().addCounters(counters);
        currentCounters = counters;
    }

    /**
     * With the counters flag set, the option goes to the latest counter, as in counters > counter
     * C > option. Otherwise it goes to the innermost step.
     */
    private void setOption(Attributes attributes) {
        Option option = new Option();
        option.setValue(attributes.getValue(attributes.getIndex("value")));
        if (currentTagIsCounters) {
            currentCounter.addOption(option);
        } else {
            stepList.getLast().addOption(option);
        }
    }

    /**
     * A step found while the stack is empty becomes a top-level step of the task. Otherwise it
     * becomes a sub-step of the step at the end of the stack, and it is pushed afterwards so that
     * its own children attach to it.
     */
    private void setStartPatrolStep(Attributes attributes) {
        StartUpPatrolStep StartPatrolStep = new StartUpPatrolStep();
        StartPatrolStep.setStartUpPatroStepAttributes(attributes);
        if (stepList.isEmpty()) {
            startUpPatrolTask.addStartUpPatrolStep(StartPatrolStep);
        } else {
            stepList.getLast().addSubSteps(StartPatrolStep);
        }

        stepList.add(StartPatrolStep);
    }

    private void setStartUpPatrolTask(Attributes attributes) {
        startUpPatrolTask = new StartUpPatrolTask();
        startUpPatrolTask.setStartUpTaskAttributes(attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Popping only on step end tags keeps the stack matched with the step nesting.
        if ("startUpPatrolStep".equals(localName)) {
            stepList.removeLast();
        } else if ("counters".equals(localName)) {
            currentTagIsCounters = false;
        }
    }

    /**
     * Needs a parsed startUpPatrolTask element; with none, startUpPatrolTask is null and the first
     * call on it throws NullPointerException.
     */
    public Task getTask() {
        Collection<StartUpPatrolStep> tempStepCollection = startUpPatrolTask
                .getStartUpPatrolSteps();
        List<StartUpPatrolStep> tempStepList = startUpPatrolTask
                .getStartUpPatrolStepsList();

        for (final StartUpPatrolStep step : tempStepCollection) {
            step.getName();
        }

        for (final StartUpPatrolStep step : tempStepList) {
            step.getName();
        }

        return startUpPatrolTask;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("startUpPatrolTask".equals(localName)) {
            setStartUpPatrolTask(attributes);
        } else if ("startUpPatrolStep".equals(localName)) {
            setStartPatrolStep(attributes);
        } else if ("counters".equals(localName)) {
            setCounters(attributes);
        } else if ("counter".equals(localName)) {
            setCounter(attributes);
        } else if ("option".equals(localName)) {
            setOption(attributes);
        }
    }
}
