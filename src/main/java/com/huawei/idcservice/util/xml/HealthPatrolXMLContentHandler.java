/*
 * SAX handler that builds a HealthPatrolTask tree from XML. Steps nest through a stack of open
 * steps, a step can hold counters groups, each group holds counters, and an option attaches to the
 * latest counter or to the innermost step. startElement creates objects by local name, and
 * endElement pops steps and clears the counters flag, so tags must be balanced. The
 * healthPatrolTask element must open before any step, and getTask returns the task after parsing.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Task;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class HealthPatrolXMLContentHandler extends DefaultHandler {

    private HealthPatrolTask healthPatrolTask;

    /**
     * Most recently opened group; each following counter element is added to it.
     */
    private Counters currentCounters;

    /**
     * Latest counter; options inside a counters group are attached to it.
     */
    private Counter currentCounter;

    /**
     * True between the counters start and end tags, and decides where setOption places an option.
     */
    private boolean currentTagIsCounters = false;

    /**
     * Stack of open steps, pushed in setHealthPatrolStep and popped on each healthPatrolStep end
     * tag.
     */
    private LinkedList<HealthPatrolStep> stepList = new LinkedList<HealthPatrolStep>();

    public HealthPatrolXMLContentHandler() {
        super();
    }

    private void setCounter(Attributes attributes) {
        Counter counter = new Counter();
        counter.setCounterForAttributes(attributes);
        currentCounter = counter;
        currentCounters.addCounter(counter);
    }

    /**
     * A group attaches to the innermost open step, so it needs an enclosing healthPatrolStep.
     */
    private void setCounters(Attributes attributes) {
        currentTagIsCounters = true;
        Counters counters = new Counters();
        counters.setCountersAttributes(attributes);
        stepList.getLast().addCounters(counters);
        currentCounters = counters;
    }

    /**
     * A top-level step is added to the task, and a nested one becomes a sub-step of the step at
     * the end of the stack. The new step is pushed only after it has been attached.
     */
    private void setHealthPatrolStep(Attributes attributes) {
        HealthPatrolStep healthPatrolStep = new HealthPatrolStep();
        healthPatrolStep.setHealthPatroStepAttributes(attributes);
        if (stepList.isEmpty()) {
            healthPatrolTask.addHealthPatrolStep(healthPatrolStep);
        } else {
            stepList.getLast().addSubSteps(healthPatrolStep);
        }

        stepList.add(healthPatrolStep);
    }

    private void setHealthPatrolTask(Attributes attributes) {
        healthPatrolTask = new HealthPatrolTask();
        healthPatrolTask.setHealthPatrolTaskAttributes(attributes);
    }

    /**
     * Inside counters, an option goes to the latest counter: counters > counter C > option ends up
     * on C. Outside counters it goes to the innermost step.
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
        if ("healthPatrolStep".equals(localName)) {
            stepList.removeLast();
        } else if ("counters".equals(localName)) {
            currentTagIsCounters = false;
        }
    }

    /**
     * Needs a parsed healthPatrolTask element. With none, healthPatrolTask is null and the first
     * call on it throws NullPointerException.
     */
    public Task getTask() {
        Collection<HealthPatrolStep> tempStepCollection = healthPatrolTask
                .getHealthPatrolStep();
        List<HealthPatrolStep> tempStepList = healthPatrolTask
                .getHealthPathrolStepList();

        for (final HealthPatrolStep step : tempStepCollection) {
            step.getName();
        }

        for (final HealthPatrolStep step : tempStepList) {
            step.getName();
        }

        return healthPatrolTask;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("healthPatrolTask".equals(localName)) {
            setHealthPatrolTask(attributes);
        } else if ("healthPatrolStep".equals(localName)) {
            setHealthPatrolStep(attributes);
        } else if ("counters".equals(localName)) {
            setCounters(attributes);
        } else if ("counter".equals(localName)) {
            setCounter(attributes);
        } else if ("option".equals(localName)) {
            setOption(attributes);
        }
    }
}
