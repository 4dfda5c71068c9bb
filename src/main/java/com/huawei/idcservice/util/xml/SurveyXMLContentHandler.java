/*
 * Builds a SurveyTask object tree from SAX events for surveyTask, surveyStep, survey and option
 * elements. startElement creates one domain object per element and attaches it to the innermost
 * open parent, which it finds at the tail of one of several LinkedList stacks. endElement pops the
 * matching stack. Elements nested anywhere under an option go on separate option-side stacks, and
 * the flags isOption, isSurveyStepOfOption and isSubSurveyOfOption pick which stack and parent
 * apply. A surveyTask element must come before any surveyStep, and getTask is read after parsing
 * ends.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SurveyXMLContentHandler extends DefaultHandler
{
    /**
     * True while at least one option element is open; it moves steps and surveys onto the
     * option-side stacks.
     */
    private boolean isOption = false;

    /**
     * Open options, outermost first; directly nested options are chained as sub-options of the one
     * before them.
     */
    private LinkedList<Option> linkOption = new LinkedList<Option>();

    private LinkedList<SurveyStep> linkSurveyStep = new LinkedList<SurveyStep>();

    private LinkedList<Survey> linkSurvey = new LinkedList<Survey>();

    /**
     * This list and the next hold steps and surveys opened somewhere inside an option, kept apart
     * from the top-level stacks so popping them leaves those stacks untouched.
     */
    private LinkedList<SurveyStep> linkSurveyStepOption = new LinkedList<SurveyStep>();

    private LinkedList<Survey> linkSurveyOption = new LinkedList<Survey>();

    private boolean isSurveyStepOfOption;

    private boolean isSubSurveyOfOption = false;

    private SurveyTask surveyTask;

    private void setOption(Attributes attributes)
    {
        isOption = true;
        Option option = new Option();
        option.setValue(attributes.getValue(attributes.getIndex("value")));
        linkOption.add(option);
        int index = linkOption.size();
        // When a survey nested under an option is open, the new option goes to the innermost such
        // survey. Otherwise the first open option goes to the innermost top-level survey, and a
        // deeper one becomes a sub-option of the option before it. Example: survey > option A >
        // option B gives sizes 1 then 2, so B is added to A.
        if (index == 1 || isSubSurveyOfOption)
        {
            if (isSubSurveyOfOption)
            {
                linkSurveyOption.getLast().addOption(option);
            }
            else
            {
                Survey s = linkSurvey.getLast();
                s.addOption(option);
            }
        }
        else
        {
            Option prevoption = linkOption.get(index - 2);
            prevoption.addSubOption(linkOption.get(index - 1));
        }
    }

    private void setSurvey(Attributes attributes)
    {
        Survey survey = new Survey();
        survey.setSurveyAttributes(attributes);
        // Inside an option, a survey goes to the innermost option-side step if one is open, else
        // to the innermost option; outside options it needs an open surveyStep to attach to.
        if (isOption)
        {
            isSubSurveyOfOption = true;
            linkSurveyOption.add(survey);
            if (isSurveyStepOfOption)
            {
                linkSurveyStepOption.getLast().addSurveys(survey);
            }
            else
            {
                linkOption.getLast().addSubSurveys(survey);
            }
        }
        else
        {
            linkSurvey.add(survey);
            linkSurveyStep.getLast().addSurveys(survey);
        }
    }

    private void setSurveyStep(Attributes attributes)
    {
        SurveyStep surveystep = new SurveyStep();
        surveystep.setDescription(attributes.getValue(attributes.getIndex("description")));
        surveystep.setName(attributes.getValue(attributes.getIndex("name")));
        if (isOption)
        {
            isSurveyStepOfOption = true;
            linkSurveyStepOption.add(surveystep);
            int index = linkSurveyStepOption.size();
            // The first step inside an option hangs off the innermost option; nested ones become
            // sub-steps of the enclosing option-side step.
            if (index == 1)
            {
                linkOption.getLast().addSubSteps(surveystep);
            }
            else
            {
                linkSurveyStepOption.get(index - 2).addSubSteps(surveystep);
            }
        }
        else
        {
            linkSurveyStep.add(surveystep);
            int index = linkSurveyStep.size();
            // Outside options the outermost step is added to the task, so a surveyTask element
            // must already have started; deeper steps become sub-steps of their parent step.
            if (index == 1)
            {
                surveyTask.addSurveyStep(linkSurveyStep.get(0));
            }
            else
            {
                linkSurveyStep.get(index - 2).addSubSteps(surveystep);
            }
        }
    }

    private void setSurveyTask(Attributes attributes)
    {
        // Each surveyTask element replaces the task built so far.
        surveyTask = new SurveyTask();
        surveyTask.setSurveyTaskAttributes(attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if ("surveyStep".equals(localName))
        {
            if (isOption)
            {
                linkSurveyStepOption.removeLast();
                // Flags are recomputed from stack sizes, so closing a nested element restores the
                // state of the enclosing one.
                isSurveyStepOfOption = !linkSurveyStepOption.isEmpty();
            }
            else
            {
                linkSurveyStep.removeLast();
            }
        }
        else if ("survey".equals(localName))
        {
            if (isOption)
            {
                linkSurveyOption.removeLast();
                isSubSurveyOfOption = !linkSurveyOption.isEmpty();
            }
            else
            {
                linkSurvey.removeLast();
            }
        }
        else if ("option".equals(localName))
        {
            linkOption.removeLast();
            isOption = !linkOption.isEmpty();
        }
    }

    /**
     * Null until a surveyTask element has started.
     */
    public Task getTask()
    {
        return surveyTask;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes)
    {
        // Elements are matched by localName, which SAX fills in only when the parser is namespace
        // aware; other element names are ignored.
        if ("surveyTask".equals(localName))
        {
            setSurveyTask(attributes);
        }
        else if ("surveyStep".equals(localName))
        {
            setSurveyStep(attributes);
        }
        else if ("survey".equals(localName))
        {
            setSurvey(attributes);
        }
        else if ("option".equals(localName))
        {
            setOption(attributes);
        }
    }
}
