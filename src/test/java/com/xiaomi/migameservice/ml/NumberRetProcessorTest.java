package com.xiaomi.migameservice.ml;

import static org.junit.Assert.assertEquals;

import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.ml.datas.SingleNumberResult;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.utils.ResultLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Smoothing of the K/D/score digits read twice per frame (colour and binarised).
 */
@RunWith(RobolectricTestRunner.class)
public class NumberRetProcessorTest {

    private final List<Integer> mKills = new ArrayList<>();

    private int frame(NumberRetProcessor processor, Integer... numbers) {
        return frame(processor, 0, Arrays.asList(numbers), Arrays.asList(numbers));
    }

    /** One frame whose colour and binarised readings differ; the determined value of one number. */
    private int frame(NumberRetProcessor processor, int number, List<Integer> rgb, List<Integer> bin) {
        int id = ResultLogger.getInstance().addNewFrame();
        processor.updateRgbRets(id, new ArrayList<>(rgb));
        ArrayList<SingleNumberResult> determined = processor.updateBinRets(id, new ArrayList<>(bin));
        return determined.get(number).getRet();
    }

    @Test
    public void killRiseIsReportedAndAJumpIsHeldUntilItRepeats() {
        ResultLogger.getInstance().reset();
        NumberRetProcessor processor = NumberRetProcessor.getInstance();
        processor.reset();
        processor.setSharkOpCallback(new StatusBoard.SharkCallback() {
            @Override
            public void showLight(LightData lightData) {
            }

            @Override
            public void recordSharkTime(int killNumber, int generateTime) {
                mKills.add(killNumber);
            }
        });
        frame(processor, 1, 0, 0, 0);
        assertEquals(1, frame(processor, 1, 0, 0, 0));
        mKills.clear();

        assertEquals(2, frame(processor, 2, 0, 0, 0));
        assertEquals(Arrays.asList(1), mKills);

        // 2 -> 9 is taken for a misread until the same value came four times
        assertEquals(2, frame(processor, 9, 0, 0, 0));
        assertEquals(2, frame(processor, 9, 0, 0, 0));
        assertEquals(2, frame(processor, 9, 0, 0, 0));
        assertEquals(9, frame(processor, 9, 0, 0, 0));
        assertEquals(Arrays.asList(1, 7), mKills);
        processor.setSharkOpCallback(null);
    }

    @Test
    public void disagreeingReadingsAreSettledAgainstTheSameNumbersLastValue() {
        ResultLogger.getInstance().reset();
        NumberRetProcessor processor = NumberRetProcessor.getInstance();
        processor.reset();
        // third number: 1 -> 4 -> 7, then the colour reading 8 is in range and the binarised 14 is not
        frame(processor, 0, 0, 1, 0);
        frame(processor, 0, 0, 1, 0);
        frame(processor, 0, 0, 4, 0);
        frame(processor, 0, 0, 7, 0);
        assertEquals(8, frame(processor, 2, Arrays.asList(0, 0, 8, 0), Arrays.asList(0, 0, 14, 0)));

        // fourth number: the colour reading falls below its last value, the binarised one rises by 1
        processor.reset();
        frame(processor, 0, 0, 0, 1);
        frame(processor, 0, 0, 0, 1);
        assertEquals(2, frame(processor, 3, Arrays.asList(0, 0, 0, 0), Arrays.asList(0, 0, 0, 2)));
    }
}
