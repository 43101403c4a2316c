/*
 * Combines two per-digit readings of the same four on-screen numbers (an "origin" value and a
 * "bin" value) into one trusted result per number, then smooths it against the previous frame's
 * stored results. Readings arrive through updateBinRets, updateRgbRets, updateNumRects or
 * updateFullNumbers, all of which feed updateFullNumbersInner once both readings are present. That
 * method runs getLogicResultDigit and the per-type jump filter in filterNumbers, reports score
 * changes to the callback, and writes the frame back to ResultLogger. The single shared instance
 * keeps per-type suspect state and the highest reported frame id across calls until reset() is
 * called.
 */
package com.xiaomi.migameservice.ml;

import android.util.Log;

import com.xiaomi.migameservice.light.data.MobaLightData;
import com.xiaomi.migameservice.ml.datas.FrameResult;
import com.xiaomi.migameservice.ml.datas.SingleNumberResult;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.utils.MLog;
import com.xiaomi.migameservice.utils.ResultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NumberRetProcessor {
    public static final String TAG = "NumberRetProcessor";
    /**
     * Labels passed to printNumberRet; only RET_TAG_NEW prints the bin and origin readings, every
     * other label prints the chosen ret values.
     */
    public static final String RET_TAG_LAST = "last ";
    public static final String RET_TAG_NEW = "new  ";
    public static final String RET_TAG_FINAL = "final";
    public static final String RET_TAG_LOGIC = "logic";
    private StatusBoard.SharkCallback mSharkCallback;
    /**
     * Highest frame id whose numbers have been reported; frames with a lower id are still filtered
     * and stored but not reported again.
     */
    private int latestNumIndex = 0;

    /**
     * Set when any origin reading comes back untrusted; nothing here clears it except reset() or
     * setLastNumRecogFailed(false).
     */
    private boolean mLastNumRecogFailed = false;

    /**
     * Lazily created single instance, so suspect maps and frame index are shared by every caller.
     */
    private static NumberRetProcessor mInstance;

    ResultLogger resultLogger = ResultLogger.getInstance();

    /**
     * Both maps are kept in step per type: an entry is added, replaced or removed in both at once.
     */
    HashMap<String,Integer> mSuspectCombo = new HashMap<>();// repeat count of the suspect per number type
    HashMap<String,Integer> mNumberSuspect = new HashMap<>();// suspect value per number type

    private NumberRetProcessor() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static NumberRetProcessor getInstance() {
        if (mInstance == null) {
            synchronized (NumberRetProcessor.class) {
                if (mInstance == null) {
                    mInstance = new NumberRetProcessor();
                }
            }
        }
        return mInstance;
    }

    public void setSharkOpCallback(StatusBoard.SharkCallback cb) {
        mSharkCallback = cb;
    }

    public boolean isLastNumRecogFailed() {
        return mLastNumRecogFailed;
    }

    public void setLastNumRecogFailed(boolean failed) {
        mLastNumRecogFailed = failed;
    }

    //region Results Processer

    boolean checkSuspectAcceptable(String type, int ret) {
        // A value is accepted only after four consecutive calls with it: the first stores it with
        // count 1, the next two raise the count to 3, the fourth sees 3 and returns true and
        // clears the entry. A different value restarts the count at 1.
        if(!mNumberSuspect.containsKey(type)) {
            mNumberSuspect.put(type, ret);
            mSuspectCombo.put(type, 1);
            return false;
        } else if(mNumberSuspect.get(type) != ret) {
            mNumberSuspect.replace(type, ret);
            mSuspectCombo.replace(type, 1);
        } else { // ==
            if(mSuspectCombo.get(type) >= 3) {
                mNumberSuspect.remove(type);
                mSuspectCombo.remove(type);
                return true;
            } else {
                mSuspectCombo.replace(type, mSuspectCombo.get(type) + 1);
            }
        }
        return false;
    }

    /**
     * Mutates and returns the same numbers list; every entry must have a matching type in
     * lastNumbers to be smoothed, otherwise it keeps its logic result.
     */
    ArrayList<SingleNumberResult> filterNumbers(ArrayList<SingleNumberResult> numbers, ArrayList<SingleNumberResult> lastNumbers) {
        printNumberRet(RET_TAG_LAST, lastNumbers);
        printNumberRet(RET_TAG_NEW, numbers);

        // Overwrites ret of the first four entries with the cross-checked digit, so the
        // comparisons below see that value rather than the raw readings.
        int[] logicRet = getLogicResultDigit(numbers, lastNumbers);
        for(int i=0; i<logicRet.length; ++i)
            numbers.get(i).setRet(logicRet[i]);
        printNumberRet(RET_TAG_LOGIC, numbers);

        for(SingleNumberResult number : numbers) {
            String keyString = number.getType();
            for(SingleNumberResult lastNumber : lastNumbers) {
                if (lastNumber.getType().equals(keyString)) {
                    // get current/last numbers
                    // setRet the result based on comparing with last numbers
                    int lastRet = lastNumber.getRet();
                    int curRet = number.getRet();

                    // An unresolved value falls back to the previous frame's value rather than
                    // propagating.
                    if(curRet == SingleNumberResult.UN_TRUSTED_RECOGNIZED)
                        number.setRet(lastRet);
                    else if(keyString.equals("d_num") && (curRet - lastRet) > 1) {// the digit of deaths lower 2 increment
                        if(checkSuspectAcceptable(keyString, curRet))
                            number.setRet(curRet);
                        else
                            number.setRet(lastRet);
                    } else if(curRet >= lastRet && (curRet - lastRet) < 4) {
                        // Any other type accepts a change from 0 to 3 above last directly and
                        // drops any pending suspect; last 5, current 8 gives 8, current 9 does
                        // not.
                        number.setRet(curRet);
                        mNumberSuspect.remove(keyString);
                        mSuspectCombo.remove(keyString);
                    } else {
                        // Drops and jumps of four or more are held at the last value until the new
                        // value repeats long enough to be accepted.
                        if(checkSuspectAcceptable(keyString, curRet))
                            number.setRet(curRet);
                        else
                            number.setRet(lastRet);
                    }
                }
            }
        }
        printNumberRet(RET_TAG_FINAL, numbers);
        return numbers;
    }

    /**
     * False if any entry still lacks its bin or origin reading, and also false for a list of fewer
     * than four entries, including an empty one.
     */
    boolean checkNumRetFull(ArrayList<SingleNumberResult> numberList) {
        boolean result = true;
        for (SingleNumberResult numberInfo : numberList) {
            if (numberInfo.getRetBin() == SingleNumberResult.UN_RECOGNIZED ||
                    numberInfo.getRetOrigin() == SingleNumberResult.UN_RECOGNIZED) {
                // exception not recognized success
                result = false;
            }
        }
        // getLogicResultDigit reads indices 0 to 3, so processing needs at least four entries.
        result &= numberList.size() >= 4;
        return result;
    }

    /**
     * Replaces the stored number list for a frame while carrying over readings already stored for
     * it; returns the processed list only when the frame is complete, otherwise null.
     */
    public ArrayList<SingleNumberResult> updateNumRects(int number_id,ArrayList<SingleNumberResult> numberList) {
        FrameResult result = resultLogger.getFrameResult(number_id);
        ArrayList<SingleNumberResult> old_num_list = result.getNumberList();
        // keep the recognition results already stored for this frame
        if (old_num_list != null) {
            // Copies by index, so the stored list must be at least as long as numberList.
            for (int i = 0; i < numberList.size(); i++) {
                numberList.get(i).setRetOrigin(old_num_list.get(i).getRetOrigin());
                numberList.get(i).setRetBin(old_num_list.get(i).getRetBin());
            }
        }
        result.setNumberList(numberList);
        ArrayList<SingleNumberResult> newNums = result.getNumberList();
        // Processing only happens once both readings of every number are present.
        if (checkNumRetFull(newNums)) {
            return updateFullNumbersInner(number_id, newNums);

        }
        return null;
    }

    
    /**
     * Stores the bin readings for a frame; if the origin readings already arrived, this call
     * completes and processes the frame, so the two update calls may come in either order.
     */
    public ArrayList<SingleNumberResult> updateBinRets(int id, ArrayList<Integer> numbers) {
        ArrayList<SingleNumberResult> numbersPresent = resultLogger.getOrCreateNumberInfos(id);
        if(numbersPresent == null)
            return null;
        for(int i=0; i<numbers.size(); ++i) {
            numbersPresent.get(i).setRetBin(numbers.get(i));
        }
        if (checkNumRetFull(numbersPresent)) {
            return updateFullNumbersInner(id, numbersPresent);
        }
        return null;
    }
    /**
     * Same as updateBinRets for origin readings, but also raises the failure flag when any reading
     * is untrusted.
     */
    public ArrayList<SingleNumberResult> updateRgbRets(int id, ArrayList<Integer> numbers) {
        ArrayList<SingleNumberResult> numbersPresent = resultLogger.getOrCreateNumberInfos(id);
        if(numbersPresent == null)
            return null;
        // The flag is only ever set here, never cleared by a later successful frame.
        for(int i=0; i<numbers.size(); ++i) {
            if(numbers.get(i) == SingleNumberResult.UN_TRUSTED_RECOGNIZED)
                mLastNumRecogFailed = true;
        }
        for(int i=0; i<numbers.size(); ++i) {
            numbersPresent.get(i).setRetOrigin(numbers.get(i));
        }
        if (checkNumRetFull(numbersPresent)) {
            return updateFullNumbersInner(id, numbersPresent);
        }
        return null;
    }

    /**
     * Takes both readings in one list: the first half holds origin values and the second half bin
     * values, so a list of eight pairs index i with i+4 for i from 0 to 3.
     */
    ArrayList<SingleNumberResult> updateFullNumbers(int id, ArrayList<Integer> numbers) {
        ArrayList<SingleNumberResult> numbersPresent = resultLogger.getOrCreateNumberInfos(id);
        if(numbersPresent == null)
            return null;
        // Only the origin half is checked for untrusted values.
        for(int i=0; i<numbers.size()/2; ++i) {
            if(numbers.get(i) == SingleNumberResult.UN_TRUSTED_RECOGNIZED)
                mLastNumRecogFailed = true;
        }
        for(int i=0; i<numbers.size()/2; ++i) {
            numbersPresent.get(i).setRetOrigin(numbers.get(i));
            numbersPresent.get(i).setRetBin(numbers.get(i+numbers.size()/2));
            // When both readings agree, ret is set directly; otherwise it is marked untrusted
            // until the logic step resolves it.
            if(numbers.get(i).equals(numbers.get(i+numbers.size()/2))) {
                numbersPresent.get(i).setRet(numbers.get(i));
            }
            else
                numbersPresent.get(i).setRet(SingleNumberResult.UN_TRUSTED_RECOGNIZED);
        }
        return updateFullNumbersInner(id, numbersPresent);
    }

    /**
     * Smooths the frame against the previous stored frame, reports changes for the newest frame,
     * then stores and returns the result.
     */
    ArrayList<SingleNumberResult> updateFullNumbersInner(int id, ArrayList<SingleNumberResult> newnumbers) {
        ArrayList<SingleNumberResult> lastResult = resultLogger.getPreviousNumbers(id);
        // With no previous frame there is nothing to compare against, so the raw list is stored
        // unchanged and nothing is reported.
        if(lastResult != null) {
            ArrayList<SingleNumberResult> numbers = filterNumbers(newnumbers, lastResult);
            // Prevents frames processed out of order from reporting a change twice or backwards.
            if (id >= latestNumIndex) {
                reportNumInfos(lastResult,numbers);
                latestNumIndex = id;
            }
            newnumbers = numbers;
        }// skip first frame fixing
        // Marks the frame as recognized and persists it through ResultLogger.
        FrameResult result = resultLogger.getFrameResult(id);
        result.setNumberList(newnumbers);
        result.setScene("wzry_playing");
        result.setNumRecognized(true);
        resultLogger.writeResult(result);
        return newnumbers;
    }

    /**
     * Picks the own-side entry by faction: faction 0, or an unknown faction of -1, uses index 2
     * and the other side index 3; faction 1 uses index 3 and 2.
     */
    void reportNumInfos(ArrayList<SingleNumberResult> lastResult,ArrayList<SingleNumberResult> newnumbers) {
        int myCamp = resultLogger.getFaction();
        if(myCamp == -1)
            myCamp = 0;
        int tlsIndex = 2 + myCamp;
        int nlsIndex = 3 - myCamp;

        int tls = newnumbers.get(tlsIndex).getRet();
        newnumbers.get(nlsIndex).getRet();
        int oldTls = lastResult.get(tlsIndex).getRet();
        if(oldTls == SingleNumberResult.UN_RECOGNIZED)
            MLog.w(TAG, "TLS unrecognized! " + oldTls);

        // A rise in entry 0 between the previous and new frame triggers the callback with the size
        // of the rise; no change or a drop does nothing.
        int sharkDiff = newnumbers.get(0).getRet() - lastResult.get(0).getRet();
        if(sharkDiff > 0) {
            if(mSharkCallback != null) {
                MobaLightData sharkData = new MobaLightData(3,sharkDiff,resultLogger.getFaction());
                mSharkCallback.showLight(sharkData);
                mSharkCallback.recordSharkTime(sharkDiff, resultLogger.getFaction());
            }
            // Logged only when the own-side value equals that rise and was 0 in the previous
            // frame, for example 0 going to 1 while entry 0 also rises by 1.
            if(tls == sharkDiff && oldTls == 0) {
                Log.d(TAG, "------------FIRST-BLOOD----------");
            }
        }
    }

    /**
     * Clears all per-session state so the next frame is treated like the start of a new sequence.
     */
    public void reset() {
        latestNumIndex = 0;
        mLastNumRecogFailed = false;
        mSuspectCombo.clear();
        mNumberSuspect.clear();
    }

    /**
     * Joins the values with underscores into one debug line; results must hold at least one entry.
     */
    public static void printNumberRet(String TAG, ArrayList<SingleNumberResult> results) {
        // The new-readings label shows bin values, then origin values after " ; ".
        if(TAG.equals(RET_TAG_NEW)) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.valueOf(results.get(0).getRetBin()));
            for(int i=1; i<results.size(); ++i) {
                builder.append("_" + String.valueOf(results.get(i).getRetBin()));
            }
            builder.append(" ; ");
            builder.append(String.valueOf(results.get(0).getRetOrigin()));
            for(int i=1; i<results.size(); ++i) {
                builder.append("_" + String.valueOf(results.get(i).getRetOrigin()));
            }
            Log.d(NumberRetProcessor.TAG, "===RET===" + TAG + " : "+builder.toString());
        }else {
            StringBuilder builder = new StringBuilder();
            builder.append(String.valueOf(results.get(0).getRet()));
            for(int i=1; i<results.size(); ++i) {
                builder.append("_" + String.valueOf(results.get(i).getRet()));
            }
            Log.d(NumberRetProcessor.TAG, "===RET===" + TAG + " : "+builder.toString());
        }
    }

    /**
     * Prints a raw integer list the same way; expects at least one element.
     */
    public static void printNumberList(String TAG, ArrayList<Integer> results) {
        // print number list
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(results.get(0)));
        for(int i=1; i<results.size(); ++i) {
            builder.append("_" + String.valueOf(results.get(i)));
        }
        Log.d(NumberRetProcessor.TAG, "===RET===" + TAG + " : "+builder.toString());
    }
//endregion

//region logic filter

    private static int[] getLogicResultDigit(ArrayList<SingleNumberResult> numbers, ArrayList<SingleNumberResult> lastNumbers) {
        // cross-check the origin and binary recognitions of each digit against each other
        // and against the previous frame's results
        int result0 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        // Each result stays untrusted unless a rule below selects a reading, and filterNumbers
        // then falls back to the last value for it.
        int result1 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result2 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result3 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result4 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result5 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result6 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;
        int result7 = SingleNumberResult.UN_TRUSTED_RECOGNIZED;

        // Indices 2 and 3 are resolved first because result0 checks against result2 and result1 is
        // gated on result3.
        int retOri0 = numbers.get(0).getRetOrigin();
        int retOri1 = numbers.get(1).getRetOrigin();
        int retOri2 = numbers.get(2).getRetOrigin();
        int retOri3 = numbers.get(3).getRetOrigin();

        int retBin0 = numbers.get(0).getRetBin();
        int retBin1 = numbers.get(1).getRetBin();
        int retBin2 = numbers.get(2).getRetBin();
        int retBin3 = numbers.get(3).getRetBin();

        //last results
        int lastRet0 = lastNumbers.get(0).getRet();
        // Previous frame values serve as a lower bound: a reading below last is treated as wrong.
        int lastRet1 = lastNumbers.get(1).getRet();
        int lastRet2 = lastNumbers.get(2).getRet();
        int lastRet3 = lastNumbers.get(3).getRet();

        // Agreement between the two readings is taken as correct without further checks.
        if(retOri2 == retBin2)
            result2 = retOri2;
        else {

            // When digit 0's readings agree, retOri0 is used as a reference point to decide which
            // reading of digit 2 is plausible.
            if (retOri0 == retBin0) {
                // If the reference sits between the two readings of digit 2, the reading at or
                // above it wins, provided it is not below the last value.
                if (retOri0 > retOri2 && retBin2 >= retOri0) {
                    if (lastRet2 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retBin2 >= lastRet2) {
                        result2 = retBin2;

                    }
                } else if (retOri0 > retBin2 && retOri2 >= retOri0) {
                    // Mirror case: the origin reading is at or above the reference and the bin
                    // reading below it.
                    if (lastRet2 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retOri2 >= lastRet2) {
                        result2 = retOri2;
                    }
                } else {
                    // Without a reference decision, keep only the reading that lies within five
                    // above the last value when the other lies outside; for example last 10,
                    // origin 12, bin 18 gives 12.
                    if (retOri0 <= retOri2) {
                        // If both readings lie inside that window, or both outside, no reading is
                        // selected.
                        if (retBin2 >= retOri0 && lastRet2 > SingleNumberResult.UN_TRUSTED_RECOGNIZED &&
                                (retOri2 < lastRet2 || (retOri2 - lastRet2) > 5 || (retBin2 < lastRet2 || retBin2 - lastRet2 > 5))) {
                            //这里简单优化一下,附加一个last_result的confidence
                            if (retOri2 - lastRet2 <= 5 && retOri2 >= lastRet2) {//降低门槛
                                if (retBin2 - lastRet2 > 5 || retBin2 < lastRet2) {
                                    if(retOri2 >= lastRet2 && (retOri2 - lastRet2 <= 5))
                                        result2 = retOri2;
                                }
                            } else if (retBin2 >= lastRet2 && retBin2 - lastRet2 <= 5)
                            {
                                result2 = retBin2;
                            }
                        }
                    }
                }
            }
            else {
                // Same window rule applied when digit 0 gives no reference.
                if (lastRet2 > SingleNumberResult.UN_TRUSTED_RECOGNIZED &&
                        (retOri2 < lastRet2 || (retOri2 - lastRet2) > 5 || (retBin2 < lastRet2 || (retBin2 - lastRet2) > 5))) {
                    //这里简单优化一下,附加一个last_result的confidence
                    if (retOri2 - lastRet2 <= 5 && retOri2 >= lastRet2) {//降低门槛
                        if (retBin2 - lastRet2 > 5 || retBin2 < lastRet2) {
                            if(retOri2 >= lastRet2 && (retOri2 - lastRet2 <= 5))
                                result2 = retOri2;
                        }
                    } else if (retBin2 >= lastRet2 && retBin2 - lastRet2 <= 5)
                    {
                        result2 = retBin2;
                    }
                }
            }
        }

        //fixing result3
        if(retOri3 == retBin3)
            result3 = retOri3;
        else{
            // Digit 3 uses the same scheme with digit 1's readings as the reference.
            if(retOri1 == retBin1) {
                if (retOri1 > retOri3 && retBin3 >= retOri1) {
                    if (lastRet3 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retBin3 >= lastRet3)
                        result3 = retBin3;
                } else if (retOri1 > retBin3 && retOri3 >= retOri1) {
                    if (lastRet3 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retOri3 >= lastRet3)
                        result3 = retOri3;
                } else {
                    // Both readings must be at or above the reference; the window test then checks
                    // the bin reading first.
                    if (retBin3 >= retOri1 && retOri3 >= retOri1) {
                        if (lastRet3 > SingleNumberResult.UN_TRUSTED_RECOGNIZED &&
                                (retBin3 < lastRet3 || (retBin3 - lastRet3) > 5 || retOri3 < lastRet3 || retOri3 - lastRet3 > 5)) {
                            //这里简单优化一下,附加一个last_result的confidence
                            if ((retBin3 - lastRet3) > 5 || retBin3 < lastRet3) {//降低门槛
                                if (retOri3 >= lastRet3 && retOri3 - lastRet3 <= 5)
                                    result3 = retOri3;
                            } else if (retOri3 - lastRet3 > 5 || retOri3 < lastRet3) {
                                if (retBin3 >= lastRet3 && (retBin3 - lastRet3) <= 5)
                                    result3 = retBin3;
                            }
                        }
                    }
                }
            }
            else {
                // Without a reference the window rule is applied directly to digit 3.
                if (retBin3 < lastRet3 || (retBin3 - lastRet3) > 5 || retOri3 < lastRet3 || retOri3 - lastRet3 > 5) {
                    //这里简单优化一下,附加一个last_result的confidence
                    if ((retBin3 - lastRet3) > 5 || retBin3 < lastRet3) {//降低门槛
                        if (retOri3 >= lastRet3 && retOri3 - lastRet3 <= 5)
                            result3 = retOri3;
                    } else if (retOri3 - lastRet3 > 5 || retOri3 < lastRet3) {
                        if (retBin3 >= lastRet3 && (retBin3 - lastRet3) <= 5)
                            result3 = retBin3;
                    }
                }
            }
        }

        //fixing result0
        if(retOri0 == retBin0)
            result0 = retOri0;
        else {
            // With digit 2 resolved, a reading of digit 0 above result2 is treated as wrong when
            // the other reading is not above it.
            if (result2 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {//fixing other two numbers first background fixing case
                if (retOri0 > result2 && retBin0 <= result2) {
                    if (lastRet0 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retBin0 >= lastRet0) {
                        result0 = retBin0;
                    }
                } else if (retBin0 > result2 && retOri0 <= result2) {
                    if (lastRet0 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retOri0 >= lastRet0) {
                        result0 = retOri0;
                    }
                } else {//从结果上没有判别能力
                    // When both readings are at or below retOri2, prefer the one not below the
                    // last value; if that does not decide, prefer the one within 3 of last, for
                    // example last 4, origin 5, bin 9 gives 5.
                    if (retBin0 <= retOri2 && retOri0 <= retOri2 && lastRet0 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {
                        if (retOri0 >= lastRet0 && retBin0 < lastRet0) {
                            result0 = retOri0;
                        } else if (retBin0 >= lastRet0 && retOri0 < lastRet0) {
                            result0 = retBin0;
                        } else {
                            // Both readings above last, or both below: the smaller step of at most
                            // 3 is chosen only if the other step exceeds 3.
                            if (retBin0 - lastRet0 <= 3 && retOri0 - lastRet0 > 3) {
                                result0 = retBin0;
                            } else if (retBin0 - lastRet0 > 3 && retOri0 - lastRet0 <= 3) {
                                result0 = retOri0;
                            }
                        }
                    }
                }
            } else {
                // Without a resolved digit 2 only the last-value rules decide digit 0.
                if (lastRet0 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {
                    if (retOri0 >= lastRet0 && retBin0 < lastRet0) {
                        result0 = retOri0;
                    } else if (retBin0 >= lastRet0 && retOri0 < lastRet0) {
                            result0 = retBin0;
                    } else {
                        if (retBin0 - lastRet0 <= 3 && retOri0 - lastRet0 > 3) {
                                result0 = retBin0;
                        } else if (retBin0 - lastRet0 > 3 && retOri0 - lastRet0 <= 3) {
                            result0 = retOri0;
                        }
                    }
                }
            }
        }

        //fixing result1
        if(retOri1 == retBin1)
            result1 = retOri1;
        else {
            // Digit 1 follows the digit 0 scheme, but compares against retOri3 and only when
            // result3 is resolved.
            if (result3 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {//fixing other two numbers first background fixing case
                if (retOri1 > retOri3 && retBin1 <= retOri3) {
                    if (lastRet1 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retBin1 >= lastRet1) {
                        result1 = retBin1;
                    }
                } else if (retBin1 > retOri3 && retOri1 <= retOri3) {
                    if (lastRet1 > SingleNumberResult.UN_TRUSTED_RECOGNIZED && retOri1 >= lastRet1) {
                        result1 = retOri1;
                    }
                } else {//从结果上没有判别能力
                    if (retBin1 <= retOri3 && retOri1 <= retOri3 && lastRet1 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {
                        if (retOri1 >= lastRet1 && retBin1 < lastRet1) {
                            result1 = retOri1;
                        } else if (retBin1 >= lastRet1 && retOri1 < lastRet1) {
                            result1 = retBin1;
                        } else {
                            // The tolerance here is 1 rather than 3; for example last 2, origin 3,
                            // bin 6 gives 3.
                            if (retBin1 - lastRet1 <= 1 && retOri1 - lastRet1 > 1) {
                                    result1 = retBin1;
                            } else if (retBin1 - lastRet1 > 1 && retOri1 - lastRet1 <= 1) {
                                result1 = retOri1;
                            }
                        }
                    }
                }
            } else {
                // Without a resolved digit 3 only the last-value rules decide digit 1.
                if (lastRet1 > SingleNumberResult.UN_TRUSTED_RECOGNIZED) {
                    if (retOri1 >= lastRet1 && retBin1 < lastRet1) {
                        result1 = retOri1;
                    } else if (retBin1 >= lastRet1 && retOri1 < lastRet1) {
                            result1 = retBin1;
                    } else {
                        if (retBin1 - lastRet1 <= 1 && retOri1 - lastRet1 > 1) {
                                result1 = retBin1;
                        } else if (retBin1 - lastRet1 > 1 && retOri1 - lastRet1 <= 1) {
                            result1 = retOri1;
                        }
                    }
                }
            }
        }
        // Results are returned in list order 0 to 3 for filterNumbers to apply by index.
        int[] logicResult = new int[4];
        logicResult[0] = result0;
        logicResult[1] = result1;
        logicResult[2] = result2;
        logicResult[3] = result3;
        return logicResult;
    }
//endregion

}
