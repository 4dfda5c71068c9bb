/*
 * SAX handler that builds a MaintainPatrolTask tree from XML. maintainPatrolStep elements nest
 * through a stack of open steps, counters groups hang off the innermost step, counters go into the
 * latest group, and options go to a counter or a step. startElement creates objects by local name,
 * and endElement pops the step stack and clears the counters flag. A maintainPatrolTask element
 * must come before any step, and getTask is read once parsing is done.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Task;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MaintainPatrolXMLContentHandler extends DefaultHandler {

    private MaintainPatrolTask maintainPatrolTask;

    /**
     * Group that later counter elements are added to, replaced each time a new counters element
     * opens.
     */
    private Counters currentCounters;

    /**
     * Latest counter; while the counters flag is set, options attach here.
     */
    private Counter currentCounter;

    /**
     * True between the counters start and end tags.
     */
    private boolean currentTagIsCounters = false;

    /**
     * Stack of steps still open; its last entry is the innermost step.
     */
    private LinkedList<MaintainPatrolStep> stepList = new LinkedList<MaintainPatrolStep>();

    public MaintainPatrolXMLContentHandler() {
        super();
    }

    private void setCounter(Attributes attributes) {
        Counter counter = new Counter();
        counter.setCounterForAttributes(attributes);
        currentCounter = counter;
        currentCounters.addCounter(counter);
    }

    /**
     * The group attaches to the innermost open step, so it must be nested inside a
     * maintainPatrolStep.
     */
    private void setCounters(Attributes attributes) {
        currentTagIsCounters = true;
        Counters counters = new Counters();
        counters.setCountersAttributes(attributes);
        stepList.getLast().addCounters(counters);
        currentCounters = counters;
    }

    /**
     * For task > S1 > S2, S1 joins the task while the stack is empty, and S2 is added as a
     * sub-step of S1. Pushing afterwards makes S2 the parent of anything it contains.
     */
    private void setMaintainPatrolStep(Attributes attributes) {
        MaintainPatrolStep maintainPatrolStep = new MaintainPatrolStep();
        maintainPatrolStep.setMaintainPatroStepAttributes(attributes);
        if (stepList.isEmpty()) {
            maintainPatrolTask.addMaintainPatrolStep(maintainPatrolStep);
        } else {
            stepList.getLast().addSubSteps(maintainPatrolStep);
        }

        stepList.add(maintainPatrolStep);
    }

    private void setMaintainPatrolTask(Attributes attributes) {
        maintainPatrolTask = new MaintainPatrolTask();
        maintainPatrolTask.setMaintainPatrolTaskAttributes(attributes);
    }

    /**
     * An option inside counters goes to the most recent counter. Otherwise it goes to the
     * innermost step, so one of these must be open.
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

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only step end tags pop the stack, so counters, counter and option elements never
        // unbalance it.
        if ("maintainPatrolStep".equals(localName)) {
            stepList.removeLast();
        } else if ("counters".equals(localName)) {
            currentTagIsCounters = false;
        }
    }

    public Task getTask() {
        return maintainPatrolTask;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("maintainPatrolTask".equals(localName)) {
            setMaintainPatrolTask(attributes);
        } else if ("maintainPatrolStep".equals(localName)) {
            setMaintainPatrolStep(attributes);
        } else if ("counters".equals(localName)) {
            setCounters(attributes);
        } else if ("counter".equals(localName)) {
            setCounter(attributes);
        } else if ("option".equals(localName)) {
            setOption(attributes);
        }
    }
}
