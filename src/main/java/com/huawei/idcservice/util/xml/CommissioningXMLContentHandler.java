/*
 * SAX handler that builds a Commissioning object from XML. DeviceInfo creates the root, and each
 * ParamItem is added to it and becomes the current item. A Parameter goes under that item, under
 * the Parameter enclosing it, or under an open DefaultValue. A stack of open Parameter elements
 * and a flag for an open DefaultValue carry this nesting between the startElement and endElement
 * calls.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.Commissioning;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommissioningXMLContentHandler extends DefaultHandler {

    private Commissioning commissioning;

    /**
     * Stack of open Parameter elements; the last entry is the parent of any nested parameter.
     */
    private LinkedList<Parameter> parameterList = new LinkedList<Parameter>();

    /**
     * True from a DefaultValue start tag to its end tag; while it is set, new parameters go into
     * that default value.
     */
    private boolean isDefaultValue = false;

    private DefaultValue currentDefaultValue;

    private ParamItem currentParamItem;

    /**
     * A DefaultValue attaches to the innermost open Parameter, so it must be nested inside one.
     */
    private void setCommissioningDefaultValue(Attributes attributes) {
        isDefaultValue = true;
        DefaultValue defaultValue = new DefaultValue();
        defaultValue.setdefaultValueAttributes(attributes);
        parameterList.getLast().addDefaultValue(defaultValue);
        currentDefaultValue = defaultValue;
    }

    private void setCommissioningDeviceInfo(Attributes attributes) {
        commissioning = new Commissioning();
        commissioning.setDeviceInfoAttributes(attributes);
    }

    /**
     * Later top-level Parameter elements attach to this item until the next ParamItem replaces it.
     * A DeviceInfo element must come first so that commissioning exists.
     */
    private void setCommissioningParamItem(Attributes attributes) {
        ParamItem paramItem = new ParamItem();
        paramItem.setParamItemAttributes(attributes);
        currentParamItem = paramItem;
        commissioning.addParamItem(paramItem);
    }

    private void setCommissioningParameter(Attributes attributes) {
        Parameter parameter = new Parameter();
        parameter.setParameterAttributes(attributes);
        // An open DefaultValue takes priority over the stack. For Parameter A > DefaultValue >
        // Parameter B, B goes into the default value, not under A.
        if (isDefaultValue) {
            currentDefaultValue.addParameterList(parameter);
        } else {
            if (parameterList.isEmpty()) {
                currentParamItem.addParameters(parameter);
            } else {
                parameterList.getLast().addSubParameter(parameter);
            }
        }
        // Pushed in every branch, so the matching Parameter end tag always has an entry to pop.
        parameterList.add(parameter);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if ("DefaultValue".equals(localName)) {
            isDefaultValue = false;
        } else if ("Parameter".equals(localName)) {
            parameterList.removeLast();
        }
    }

    public Commissioning getCommission() {
        return commissioning;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("DeviceInfo".equals(localName)) {
            setCommissioningDeviceInfo(attributes);
        } else if ("ParamItem".equals(localName)) {
            setCommissioningParamItem(attributes);
        } else if ("Parameter".equals(localName)) {
            setCommissioningParameter(attributes);
        } else if ("DefaultValue".equals(localName)) {
            setCommissioningDefaultValue(attributes);
        }
    }

}
