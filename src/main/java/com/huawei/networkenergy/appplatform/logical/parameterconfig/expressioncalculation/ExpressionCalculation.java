/*
 * Evaluates small prefix expressions such as "(== (SIG 2 1 5) 1)" into display flags or values,
 * and collects the signal keys that SIG terms reference. A recursive-descent parser walks the text
 * through parseExp, compute, parseOperatorData, parseValue and parseConst. Each of these consumes
 * from the front of the static mParseString, so the text one step leaves is the next step's input.
 * compute looks the operator token up in mExpressionOperatorList to get its operand count and
 * callback. The static mFuncType chooses between running callbacks and only gathering SIG keys,
 * and each public entry point sets it and mParseString before parsing.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.expressioncalculation;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ExpressionCalculation {
    /**
     * Results double as visibility flags: empty input and a null signal list give DISPLAY, parse
     * failures give HIDE, and these two strings are returned unparsed.
     */
    public interface DisplayEnum {
        String DISPLAY = "1";
        String HIDE = "0";
    }

    private interface OperateType {
    }

    /**
     * CALCULATION_EXP runs each operator's callback; GET_SIG_LIST skips callbacks and only records
     * SIG operands in mExpressionList.
     */
    private enum FuncType {
        CALCULATION_EXP,
        GET_SIG_LIST
    }

    /**
     * Keys found by getSigList; it stays null until the first SIG is recorded.
     */
    private static List<ExpressionSignal> mExpressionList;
    private static FuncType mFuncType;
    /**
     * Unconsumed remainder of the expression being parsed; every parse step trims its own
     * characters off the front.
     */
    private static String mParseString = "";
    /**
     * Maps an operator token to its operand count and callback. SIG and IF take three operands and
     * the other twelve take two. Tokens are matched whole, so ">=" never resolves to ">".
     */
    private static Map<String, ExpressionConfig> mExpressionOperatorList = new HashMap<String, ExpressionConfig>() {
        {
            put("SIG", new ExpressionConfig(3, new GetSigValue()));
            put("==", new ExpressionConfig(2, new Equal()));
            put("*", new ExpressionConfig(2, new ExpressionCalculation.Mul()));
            put("IF", new ExpressionConfig(3, new ExpressionCalculation.If()));
            put(">", new ExpressionConfig(2, new ExpressionCalculation.Greater()));
            put("<", new ExpressionConfig(2, new ExpressionCalculation.Less()));
            put("!=", new ExpressionConfig(2, new ExpressionCalculation.NotEqual()));
            put(">=", new ExpressionConfig(2, new ExpressionCalculation.GreaterEqual()));
            put("&&", new ExpressionConfig(2, new ExpressionCalculation.And()));
            put("<=", new ExpressionConfig(2, new ExpressionCalculation.LessEqual()));
            put(">>", new ExpressionConfig(2, new ExpressionCalculation.RightShift()));
            put("&", new ExpressionConfig(2, new ExpressionCalculation.BitAnd()));
            put("||", new ExpressionCalculation.ExpressionConfig(2, new ExpressionCalculation.Or()));
            put("|", new ExpressionConfig(2, new ExpressionCalculation.BitOr()));
        }
    };

    /**
     * Example: with a signal of equip type 2, sig id 5 and value "12", "(> (SIG 2 1 5) 10)"
     * compares 12 with 10 numerically and returns "1". A plain constant such as "7" parses to "7".
     * An exception thrown while parsing propagates to the caller.
     */
    public static String calculate(String expressionInput, List<ExpressionSignal> expressionSignal) {
        if (expressionInput == null || expressionInput.equals("")) {
            return DisplayEnum.DISPLAY;
        }

        if (Arrays.asList(DisplayEnum.DISPLAY, DisplayEnum.HIDE).contains(expressionInput)) {
            return expressionInput;
        }

        if (expressionSignal == null) {
            Log.e("", "sig values is null. " + expressionInput);
            return DisplayEnum.DISPLAY;
        }

        // Both fields are set here because a previous getSigList call leaves the mode on
        // GET_SIG_LIST and the cursor at its leftover text.
        mFuncType = FuncType.CALCULATION_EXP;
        mParseString = expressionInput;

        ExpressionSignal unionResultTmp = new ExpressionSignal();
        // A non-zero result means the outermost operator token is not in the table, e.g. "(% 1
        // 2)", and maps to HIDE.
        int result = parseExp(expressionInput, unionResultTmp, expressionSignal);
        if (result != 0) {
            return DisplayEnum.HIDE;
        }

        try {
            return unionResultTmp.getValue();
        } catch (Exception e) {
            return DisplayEnum.HIDE;
        }
    }

    /**
     * Dispatches on the first character: "(" starts an operator form and is dropped before compute
     * reads the operator; anything else is read as a number. The constant branch reads
     * mParseString rather than the argument, so callers pass the current remainder as expression.
     */
    private static int parseExp(String expression, ExpressionSignal retValue, List<ExpressionSignal> expressionSignals) {
        int result;

        if (expression.charAt(0) == '(') {
            mParseString = expression.substring(1);
            result = compute(retValue, expressionSignals);
        } else {
            result = parseConst(retValue);
        }

        return result;
    }

    /**
     * Reads the operator token, then exactly operandCount operands. It then either runs the
     * callback into unionResult or, in GET_SIG_LIST mode, records the key when the operator is
     * SIG. Operands are parsed even for non-SIG operators in gathering mode, which is how SIG
     * terms nested inside other operators are still reached.
     */
    private static int compute(ExpressionSignal unionResult, List<ExpressionSignal> expressionSignals) {
        List<ExpressionSignal> valueList = new ArrayList<>();
        String operator = parseOperator();

        if (mExpressionOperatorList == null || mExpressionOperatorList.get(operator) == null) {
            return 1;
        }

        // Drops the one space between the operator and its first operand.
        if (isSpecifiedCharacter(' ')) {
            mParseString = mParseString.substring(1);
        }

        parseOperatorData(operator, valueList, expressionSignals);

        List<String> getSigList = Arrays.asList("SIG");

        if (FuncType.GET_SIG_LIST == mFuncType) {
            if (!getSigList.contains(operator)) {
                return 0;
            }

            // SIG operands are equip type, equip id and sig id, in that order.
            deduplication(valueList);
        } else {
            mExpressionOperatorList.get(operator).operation.callback(valueList, unionResult, expressionSignals);
        }

        return 0;
    }

    /**
     * Trace of "(== 5 5)" after the operator: "5 5)" yields 5 with " 5)" left, and the space is
     * skipped. Then 5 is read and parseValue consumes the closing ")", leaving an empty remainder.
     */
    private static void parseOperatorData(String operator, List<ExpressionSignal> valueList, List<ExpressionSignal> expressionSignals) {
        for (int index = 0; index < mExpressionOperatorList.get(operator).operandCount; index++) {
            ExpressionSignal unionValue = new ExpressionSignal();
            parseValue(unionValue, expressionSignals);
            valueList.add(unionValue);

            if (isSpecifiedCharacter(' ')) {
                mParseString = mParseString.substring(1);
            }
        }
    }

    /**
     * A nested form is parsed by re-entering parseExp with the whole remainder. The ")" check
     * afterwards closes the enclosing form when this operand was its last. A nested form's own ")"
     * is already consumed by its last operand, so here the next character is a space or the outer
     * ")".
     */
    private static int parseValue(ExpressionSignal unionValue, List<ExpressionSignal> expressionSignals) {
        int result;

        if (isSpecifiedCharacter('(')) {
            result = parseExp(mParseString, unionValue, expressionSignals);
        } else {
            result = parseConst(unionValue);
        }

        if (isSpecifiedCharacter(')')) {
            mParseString = mParseString.substring(1);
        }

        return result;
    }

    /**
     * Reads an optional sign and a run of digits into an int; a following "." switches to
     * calFloatValue. Text with no digits, such as "abc", still succeeds with "0" and leaves the
     * non-digit characters unconsumed.
     */
    private static int parseConst(ExpressionSignal unionValue) {
        int sign = 1;
        int decimal = 0;

        if (unionValue == null) {
            return 1;
        }

        if (isSpecifiedCharacter('-')) {
            sign = -1;
        }

        // The sign is consumed apart from the check above, so "+" is skipped without changing
        // sign.
        if (isSpecifiedCharacter('-') || isSpecifiedCharacter('+')) {
            mParseString = mParseString.substring(1);
        }

        while (currentCharIsDigital()) {
            decimal = decimal * 10 + (mParseString.charAt(0) - '0');
            mParseString = mParseString.substring(1);
        }
        if (mParseString.length() != 0) {
            char current = mParseString.charAt(0);
            if (current != '.') {
                return calNonFloatValue(decimal, sign, unionValue);
            }

            return calFloatValue(decimal, sign, unionValue);
        }
        return calNonFloatValue(decimal, sign, unionValue);
    }

    /**
     * Continues the digit run past the point, multiplying the divisor by 10 for each fraction
     * digit. For example, "-1.25" arrives as decimal 1 and sign -1, becomes 125 over 100 and is
     * stored as "-1.25".
     */
    private static int calFloatValue(int decimal, int sign, ExpressionSignal unionValue) {
        mParseString = mParseString.substring(1);
        int tmp = 1;

        while (currentCharIsDigital()) {
            decimal = decimal * 10 + (mParseString.charAt(0) - '0');
            tmp = tmp * 10;
            mParseString = mParseString.substring(1);
        }

        unionValue.setSigType(Common.DataType.DATA_TYPE_FLOAT);
        unionValue.setValue(Double.toString((double) (sign * decimal) / tmp));
        return 0;

    }
    /**
     * For example, sign -1 and decimal 7 store "-7".
     */
    private static int calNonFloatValue(int decimal, int sign, ExpressionSignal unionValue) {
        unionValue.setSigType(Common.DataType.DATA_TYPE_INT32);
        unionValue.setValue(String.valueOf(sign * decimal));

        return 0;
    }

    /**
     * The token runs until a digit, a space, an opening parenthesis or the end, so "SIG 2 1 5)"
     * yields "SIG" and "==(" yields "==".
     */
    private static String parseOperator() {
        int index = 0;
        String buffer = "";

        while ((index < mParseString.length()) && (mParseString.charAt(index) < '0' || mParseString.charAt(index) > '9')
                && mParseString.charAt(index) != ' ' && mParseString.charAt(index) != '(') {
            buffer += mParseString.charAt(index);
            index++;
        }
        mParseString = mParseString.substring(index);

        return buffer;
    }

    private static boolean currentCharIsDigital() {
        if (mParseString.length() == 0) {
            return false;
        }

        return mParseString.charAt(0) >= '0' && mParseString.charAt(0) <= '9';
    }

    private static boolean isSpecifiedCharacter(char charType) {
        if (mParseString.length() == 0) {
            return false;
        }

        return mParseString.charAt(0) == charType;
    }

    /**
     * Unlike the single-expression version, a null signal list is only logged. An expression whose
     * evaluation throws gives "0", so the result has one entry per input.
     */
    public static List<String> calculate(List<String> expressions, List<ExpressionSignal> expressionSignals) {
        List<String> expressionResults = new ArrayList<>();
        mFuncType = FuncType.CALCULATION_EXP;

        if (expressionSignals == null) {
            Log.e("", "sig values is null.");
        }

        // The outer try only catches failures outside the per-expression try, such as a null
        // expressions list, and then returns the results gathered so far.
        try {
            for (int index = 0; index < expressions.size(); index++) {
                if (expressions.get(index) == null || expressions.get(index).equals("")) {
                    expressionResults.add(DisplayEnum.DISPLAY);
                    continue;
                }

                if (Arrays.asList(DisplayEnum.DISPLAY, DisplayEnum.HIDE).contains(expressions.get(index))) {
                    expressionResults.add(expressions.get(index));
                    continue;
                }

                mParseString = expressions.get(index);
                ExpressionSignal unionResultTmp = new ExpressionSignal();
                int result;
                try {
                    result = parseExp(expressions.get(index), unionResultTmp, expressionSignals);
                } catch (Exception e) {
                    Log.i("", e.getMessage());
                    result = 1;
                }
                if (result != 0) {
                    expressionResults.add(DisplayEnum.HIDE);
                } else {
                    try {
                        expressionResults.add(unionResultTmp.getValue());
                    } catch (Exception e) {
                        expressionResults.add(DisplayEnum.HIDE);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("", e.getMessage());
        }

        return expressionResults;
    }

    /**
     * Parses each non-empty expression in gathering mode, skipping strings that match the integer
     * or decimal patterns. It returns the distinct SIG keys in first-seen order, or null when none
     * were found. Null target and signal lists are passed because no callback runs in this mode.
     * An exception, e.g. from a null entry or a non-integer SIG operand, is logged and ends the
     * loop with the keys gathered so far.
     */
    public static List<ExpressionSignal> getSigList(List<String> expressionInput) {
        mFuncType = FuncType.GET_SIG_LIST;
        mExpressionList = null;

        try {
            for (int index = 0; index < expressionInput.size(); index++) {
                if (expressionInput.get(index).equals("")) {
                    continue;
                }

                if (isDigtal(expressionInput.get(index)) || isFloat(expressionInput.get(index))) {
                    continue;
                }

                mParseString = expressionInput.get(index);
                parseExp(expressionInput.get(index), null, null);
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        return mExpressionList;
    }

    /**
     * Operands are parsed with Integer.parseInt, so "(SIG 2 1 5)" records key (2, 1, 5) and a
     * decimal operand such as "1.5" throws. Duplicates are checked on all three fields, so a later
     * (2, 1, 5) is ignored.
     */
    private static void deduplication(List<ExpressionSignal> valueList) {
        int equipType = Integer.parseInt(valueList.get(0).getValue());
        int equipId = Integer.parseInt(valueList.get(1).getValue());
        int sigId = Integer.parseInt(valueList.get(2).getValue());
        ExpressionSignal expressionSignalTmp = new ExpressionSignal(equipType,equipId, sigId);
        if (mExpressionList == null) {
            mExpressionList = new ArrayList<>();
            mExpressionList.add(expressionSignalTmp);
            return;
        }

        for (int index = 0; index < mExpressionList.size(); index++) {
            ExpressionSignal information = mExpressionList.get(index);
            if (information.getEquipType() == equipType
                    && information.getEquipId() == equipId
                    && information.getSigId() == sigId) {
                return;
            }
        }

        mExpressionList.add(expressionSignalTmp);
    }

    /**
     * Example: "" from an unmatched SIG against "10" fails to parse and falls back to
     * String.compareTo, where the empty string sorts first.
     */
    private static int compareValues(String left, String right) {
        try {
            return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
        } catch (NumberFormatException e) {
            return left.compareTo(right);
        }
    }

    /**
     * Matches whole strings of an optional minus and digits, e.g. "-12".
     */
    private static boolean isDigtal(String show) {
        if (!Pattern.compile("^-?[0-9]+").matcher(show).matches()) {
            return false;
        }

        return true;
    }

    private static boolean isFloat(String show) {
        if (!Pattern.compile("-?[0-9]+.?[0-9]+").matcher(show).matches()) {
            return false;
        }

        return true;
    }

    /**
     * valueList[]: 操作数{条件, 条件为1时的值, 否则的值}
     */
    private static class If implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // getInteger gives 0 for non-integer text, so a condition of "1.0" or "" picks the
            // third operand. Only the value string is copied, not the data bytes.
            if (1 == valueList.get(0).getInteger()) {
                integerValue.setValue(valueList.get(1).getValue());
            } else {
                integerValue.setValue(valueList.get(2).getValue());
            }
        }
    }

    private static class And implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            integerValue.setValue("0");

            // An operand counts as true only when it parses as an integer above zero: "2" is true,
            // while "-1" and "2.5" are false.
            if (valueList.get(0).getInteger() > 0 && valueList.get(1).getInteger() > 0) {
                integerValue.setValue("1");
            }
        }
    }

    private static class Or implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            integerValue.setValue("0");

            // Same truth rule as And, so (|| 0 3) gives "1".
            if (valueList.get(0).getInteger() > 0 || valueList.get(1).getInteger() > 0) {
                integerValue.setValue("1");
            }
        }
    }

    private static class Equal implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // Compares text, not numbers: "1" and "1.0" are unequal, so a Mul result such as "6.0"
            // never equals "6".
            if (valueList.get(0).getValue().equals(valueList.get(1).getValue())) {
                integerValue.setValue("1");
            } else {
                integerValue.setValue("0");
            }
        }
    }

    private static class BitAnd implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // Non-integer operands become 0; e.g. (& 6 3) gives "2".
            int result = (valueList.get(0)).getInteger();
            integerValue.setValue(String.valueOf(result & valueList.get(1).getInteger()));
        }
    }

    private static class BitOr implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // For example, (| 4 1) gives "5".
            int intValue = (valueList.get(0)).getInteger();
            integerValue.setValue(String.valueOf(intValue | valueList.get(1).getInteger()));
        }
    }

    private static class NotEqual implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // Compares text like Equal, so "1" against "1.0" gives "1".
            if (valueList.get(0).getValue().equals(valueList.get(1).getValue())) {
                integerValue.setValue("0");
            } else {
                integerValue.setValue("1");
            }
        }
    }

    private static class Greater implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // Orders the values numerically when both parse as numbers, e.g. "10" > "5" yields
            // "1", and falls back to String.compareTo otherwise. The same applies to <, >= and <=.
            int result = compareValues(valueList.get(0).getValue(), valueList.get(1).getValue());

            if (result > 0) {
                integerValue.setValue("1");
            } else if (result < 0) {
                integerValue.setValue("0");
            } else {
                integerValue.setValue("0");
            }
        }
    }

    private static class Less implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            int result = compareValues(valueList.get(0).getValue(), valueList.get(1).getValue());

            if (result > 0) {
                integerValue.setValue("0");
            } else if (result < 0) {
                integerValue.setValue("1");
            } else {
                integerValue.setValue("0");
            }
        }
    }

    private static class GreaterEqual implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            int result = compareValues(valueList.get(0).getValue(), valueList.get(1).getValue());

            if (result > 0) {
                integerValue.setValue("1");
            } else if (result < 0) {
                integerValue.setValue("0");
            } else {
                integerValue.setValue("1");
            }
        }
    }

    private static class LessEqual implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            int result = compareValues(valueList.get(0).getValue(), valueList.get(1).getValue());

            if (result > 0) {
                integerValue.setValue("0");
            } else if (result < 0) {
                integerValue.setValue("1");
            } else {
                integerValue.setValue("1");
            }
        }
    }

    private static class GetSigValue implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            // Matches on equip type and sig id only; the second operand, equip id, is parsed but
            // not compared. The first match wins. Its value and raw bytes are copied even when its
            // operation result is non-zero, which is only logged. With no match the target keeps
            // its initial empty value.
            int equipType = valueList.get(0).getInteger();
            int sigId = valueList.get(2).getInteger();

            for (int index = 0; index < expressionSignals.size(); index++) {
                if (equipType == expressionSignals.get(index).getEquipType() && sigId == expressionSignals.get(index).getSigId()) {
                    if (expressionSignals.get(index).getOperationResult() != 0) {
                        Log.e("", "get value fail. " + expressionSignals.get(index).getEquipType() + " " + expressionSignals.get(index).getSigId());
                    }

                    integerValue.setValue(expressionSignals.get(index).getValue());
                    integerValue.setData(expressionSignals.get(index).getData());
                    return;
                }
            }
        }
    }

    private static class Mul implements CallbackInterface {
        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            try {
                // Multiplies as float and stores the Float text, so (* 2 3) gives "6.0". If either
                // operand is not numeric, the error is logged and the result keeps its earlier
                // value.
                integerValue.setValue(String.valueOf(Float.valueOf(Float.parseFloat(valueList.get(0).getValue()) * Float.parseFloat(valueList.get(1).getValue()))));
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
        }
    }

    private static class RightShift implements CallbackInterface {

        @Override
        public void callback(List<ExpressionSignal> valueList, ExpressionSignal integerValue, List<ExpressionSignal> expressionSignals) {
            try {
                StringBuffer shiftValue = new StringBuffer();
                // Shifts the raw bytes of the first operand, which SIG results carry; a constant
                // has no data, so it lands in the catch and leaves an empty value.
                byte[] data = valueList.get(0).getData();

                for (int index = 0; index < data.length; index++) {
                    // Adding 0x100 sets a ninth bit, so dropping the first character leaves
                    // exactly eight bits with leading zeros, e.g. 0x05 becomes "00000101". The
                    // first byte is placed first.
                    shiftValue.append(Integer.toBinaryString((data[index] & 0xFF) + 0x100).substring(1));
                }

                int length = shiftValue.toString().length();
                // Shifting out every bit, e.g. 8 or more from a single byte, yields "0".
                if (length <= valueList.get(1).getInteger()) {
                    Log.i("", "right shift bit num not enough");
                    integerValue.setValue("0");
                    return;
                }

                int unsignShiftLength = 16;
                // Dropping the last n bits of the string is the right shift.
                String shiftValueStr = shiftValue.toString().substring(0, length - valueList.get(1).getInteger()).replace(" ", "");
                // Pads with leading zeros to 16 bits, or to 32 when more than 16 remain. Example:
                // bytes 0x12 0x34 shifted by 4 leave the twelve bits 000100100011. These pad to
                // 0000000100100011, which is bytes 0x01 0x23 and the value 291.
                if(shiftValueStr.length()%8 != 0) {
                    if(shiftValueStr.length() > unsignShiftLength) {
                        unsignShiftLength = 32;
                    }
                    int preNum = unsignShiftLength - shiftValueStr.length();
                    String preZero = "";
                    for (int index = 0; index < preNum; index++) {
                        preZero +="0";
                    }
                    shiftValueStr = preZero + shiftValueStr;
                }

                byte[] byteArray = new byte[shiftValueStr.length() / 8];
                for (int index = 0; index < byteArray.length; index++) {
                    String subStr = shiftValueStr.substring(index * 8, (index + 1) * 8);
                    byteArray[index] = Long.valueOf(subStr.trim(), 2).byteValue();
                }
                setValueFromBytes(integerValue, byteArray, shiftValueStr.length());
            } catch (Exception e) {
                Log.e("", e.getMessage());
                integerValue.setData(null);
                integerValue.setValue("");
            }
        }

        /**
         * Exactly 16 bits are read as a signed short, so 0xFF 0xFF gives "-1"; any other length
         * reads the first four bytes as a signed int. The packed bytes are also stored as the
         * result's data.
         */
        private void setValueFromBytes(ExpressionSignal integerValue, byte[] byteArray, int length) {
            integerValue.setData(byteArray);
            int unsignShiftLength = 16;
            if (length == unsignShiftLength) {
                short breakCause = (short) (((short) (byteArray[0] & 0xFF) << 8) | (short) (byteArray[1] & 0xFF));
                integerValue.setValue(String.valueOf(breakCause));
            } else {
                int breakCause = ((byteArray[0] & 0xFF) << 8) | (byteArray[1] & 0xFF);
                breakCause = (breakCause << 8) | (byteArray[2] & 0xFF);
                breakCause = (breakCause << 8) | (byteArray[3] & 0xFF);
                integerValue.setValue(String.valueOf(breakCause));
            }
        }
    }

    /**
     * Pairs an operator's operand count with its callback; compute reads operandCount to know how
     * many operands to parse.
     */
    private static class ExpressionConfig {
        private int operandCount;
        private CallbackInterface operation;

        public ExpressionConfig(int operandCount, CallbackInterface operation) {
            this.operandCount = operandCount;
            this.operation = operation;
        }
    }
}
