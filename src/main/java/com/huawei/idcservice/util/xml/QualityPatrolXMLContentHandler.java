/*
 * SAX handler that builds a QualityPatrolTask tree from XML. The methods setHealthPatrolTask and
 * setHealthPatrolStep create quality patrol objects. Steps nest through a stack of open steps,
 * counters groups hang off the innermost step, and options attach to the latest counter or step
 * depending on a flag. startElement dispatches by local name and endElement unwinds the stack and
 * the flag. A qualityPatrolTask element must open before any step.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.Task;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class QualityPatrolXMLContentHandler extends DefaultHandler {
	
	private QualityPatrolTask qualityPatrolTask;
	
	/**
	 * Group that receives each following counter element until the next counters element replaces
	 * it.
	 */
	private Counters currentCounters;
	
	/**
	 * Latest counter; options inside counters are added to it.
	 */
	private Counter currentCounter;
	
	/**
	 * True between the counters start and end tags, and chooses the target in setOption.
	 */
	private boolean currentTagIsCounters = false;
	
	/**
	 * Stack of open steps; the last entry is the parent of the next nested step.
	 */
	private LinkedList<QualityPatrolStep> stepList = new LinkedList<QualityPatrolStep>();
	
	public QualityPatrolXMLContentHandler() {
		super();
	}

	private void setCounter(Attributes attributes) {
		Counter counter = new Counter();
		counter.setCounterForAttributes(attributes);
		currentCounter = counter;
		currentCounters.addCounter(counter);
	}

	/**
	 * Attaches the group to the innermost open step, so a counters element needs an enclosing
	 * qualityPatrolStep.
	 */
	private void setCounters(Attributes attributes) {
		currentTagIsCounters = true;
		Counters counters = new Counters();
		counters.setCountersAttributes(attributes);
		stepList.getLast().addCounters(counters);
		currentCounters = counters;
	}
	
	/**
	 * A top-level step goes to the task, and a nested one becomes a sub-step of the step at the
	 * end of the stack. The step is pushed only after it has been attached.
	 */
	private void setHealthPatrolStep(Attributes attributes) {
		QualityPatrolStep qualityPatrolStep = new QualityPatrolStep();
		qualityPatrolStep.setQualityPatrolStepAttributes(attributes);
		if (stepList.isEmpty()) {
		    qualityPatrolTask.addQualityPatrolStep(qualityPatrolStep);
		} else {
			stepList.getLast().addSubSteps(qualityPatrolStep);
		}
		
		stepList.add(qualityPatrolStep);
	}
	
	private void setHealthPatrolTask(Attributes attributes) {
		qualityPatrolTask = new QualityPatrolTask();
		qualityPatrolTask.setQualityPatrolTaskAttributes(attributes);
	}
	
	/**
	 * For counters > counter C > option, the option lands on C; with no open counters it lands on
	 * the innermost step.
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
     public void endElement(String uri, String localName, String qName){
		// Only qualityPatrolStep end tags pop the stack, which keeps it matched with the step
		// nesting.
		if ("qualityPatrolStep".equals(localName)){
			stepList.removeLast();
		} else if ("counters".equals(localName)){
			currentTagIsCounters = false;
		}
	}
	 
	 /**
	  * Needs a parsed qualityPatrolTask element; with none, qualityPatrolTask is null and the
	  * first call on it throws NullPointerException.
	  */
	 public Task getTask() {
		 Collection<QualityPatrolStep> tempStepCollection = qualityPatrolTask.getQualityPatrolStep();
	    	List<QualityPatrolStep> tempStepList = qualityPatrolTask.getQualityPathrolStepList();
	    	
	    	for (final QualityPatrolStep step : tempStepCollection){
	    		step.getName();
	    	}
	    	
	    	for (final QualityPatrolStep step : tempStepList){
	    		step.getName();
	    	}
		return qualityPatrolTask;
	}

	 @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("qualityPatrolTask".equals(localName)){
			setHealthPatrolTask(attributes);
		} else if("qualityPatrolStep".equals(localName)) {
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
