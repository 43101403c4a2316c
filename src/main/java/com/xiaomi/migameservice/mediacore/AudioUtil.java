/*
 * Helpers for 16-bit little-endian PCM: decoding samples, splitting interleaved stereo into two
 * channels, 3:1 downsampling by averaging, level in dB, and a GCC-PHAT arrival-angle estimate from
 * two channels. parsePCM returns the two-row array that resamplePCM and GCC_PHAT take. All methods
 * are static and keep no state.
 */
package com.xiaomi.migameservice.mediacore;

import com.xiaomi.migameservice.math.Complex;
import com.xiaomi.migameservice.math.FFT;

public class AudioUtil {
	public static final String TAG = "AudioUtil";
	public static final boolean DEBUG = false;

	// turn byte audio data to PCM
	public static short bytesToPCM16(byte[] pcmBuf, int startIndex) {
		// Byte startIndex+1 is the high byte. Masking with 0xff stops sign extension, so bytes
		// 0x34,0x12 give 4660, and 0xFF,0xFF give 0xFFFF, which the short cast turns into -1.
		int high = ((pcmBuf[startIndex + 1]) & 0xff) << 8;
		int low = pcmBuf[startIndex] & 0xff;
		int result = high | low;
		return (short) result;
	}

	// calculate the angle of the sound arrival direction
	// return value is in range of [-90, +90]
	public static double GCC_PHAT(short[] rx1, short[] rx2, int sampleRate) {
		// rx2 must be at least N long. At 48000 Hz, rangeInSamples is 27 and maxDelaySamples is
		// 24.
		int N = rx1.length;
		double distM = 0.2;

		// v is the speed of sound expressed in m/sec
		// at sea level (20 deg Celsius)
		double v = 343.0;

		Math.ceil(0.000294 * sampleRate);
		// largest lag accepted as a valid delay
		int maxDelaySamples = (int) Math.floor(0.000509 * sampleRate);

		// number of samples for the max time delay based on distM and v
		int rangeInSamples = (int) (sampleRate * distM / v);

		// time difference
		double delay = 0.0;

		// cross correlation
		Complex[] xy = new Complex[N];

		// FFT of rx1
		Complex[] X = new Complex[rx1.length];

		// FFT of rx2
		Complex[] Y = new Complex[rx2.length];

		Complex[] Xc = new Complex[N];

		// Div by module
		Complex[] W = new Complex[N];

		for (int i = 0; i < N; i++) {
			X[i] = new Complex(rx1[i], 0);
			Y[i] = new Complex(rx2[i], 0);
		}

		X = FFT.fft(X);
		Y = FFT.fft(Y);

		for (int i = 0; i < N; i++) {
			xy[i] = X[i].times(Y[i].conjugate());
		}

		for (int i = 0; i < N; i++) {
			Complex denom = new Complex(xy[i].abs(), 0);
			// PHAT weighting keeps only the phase of each bin, which sharpens the correlation peak
			// at the delay.
			W[i] = xy[i].divides(denom);
		}

		Complex[] xyFnc = FFT.ifft(W);
		Complex[] xcorr = new Complex[2 * rangeInSamples + 1];

		// The inverse FFT holds lag 0 at index 0 and wraps negative lags to the end; this loop
		// puts lags -range..range in order, so xcorr index k means lag k - rangeInSamples.
		for (int k = 0; k < rangeInSamples; k++) {
			xcorr[k + rangeInSamples] = xyFnc[k];
			xcorr[k] = xyFnc[N - rangeInSamples + k];
		}

		xcorr[2 * rangeInSamples] = xyFnc[rangeInSamples];

		double maxCorr = 0;
		int maxCorrIndex = 0;

		for (int k = 0; k < xcorr.length; k++) {
			if (xcorr[k].abs() > maxCorr) {
				maxCorr = xcorr[k].abs();
				maxCorrIndex = k;
			}
		}

		int countSamples = maxCorrIndex - rangeInSamples;

		// A lag beyond maxDelaySamples counts as zero delay and gives angle 0. The bound also
		// keeps v*delay/distM under 1 (0.000509*343/0.2 ≈ 0.873), so asin always gets a valid
		// argument.
		if (Math.abs(countSamples) <= maxDelaySamples) {
			delay = (double) countSamples / sampleRate;
		} else {
			delay = 0;
		}

		double temp1 = v * delay;
		double ratio = temp1 / distM;
		// At 48000 Hz, lag 10 gives ratio 343*(10/48000)/0.2 ≈ 0.357, which is about 20.9 degrees.
		double radians = Math.asin(ratio);

		// radians to degrees
		double angle = radians * 57.29577951308232;
		return angle;
	}

	// PCM16 2 channals
	public static short[][] parsePCM(byte[] buf, int bufLen) {
		// Each 4-byte frame holds channel 1 then channel 2; leftover bytes are dropped, so bufLen
		// 10 gives 2 frames.
		int parseBufLen = bufLen / 4;
		short[] pChn1 = new short[parseBufLen];
		short[] pChn2 = new short[parseBufLen];
		int pcmStartAddr = 0;
		for (int i = 0; i < parseBufLen; i++) {
			pcmStartAddr = i * 4;
			short pcmData = bytesToPCM16(buf, pcmStartAddr);
			short pcmData2 = bytesToPCM16(buf, pcmStartAddr + 2);
			// filter data bigger than 65535(2^16-1)
			if (Math.abs(pcmData) <= 65535 && Math.abs(pcmData2) <= 65535) {
				pChn1[i] = pcmData;
				pChn2[i] = pcmData2;
			}
		}

		short chn[][] = new short[2][parseBufLen];
		chn[0] = pChn1;
		chn[1] = pChn2;

		return chn;
	}

	// resampling pcm 3:1
	public static short[][] resamplePCM(short[][] chn) {
		int chnNum = chn.length;
		int rsBufLen = chn[0].length / 3;
		short[][] tempBuf = new short[chnNum][rsBufLen];

		for (int k = 0; k < chnNum; k++) {
			for (int j = 0; j < rsBufLen; j++) {
				// The sum is done in int, so three shorts cannot overflow. Division truncates, so
				// 1, 2, 2 gives 1. Up to two trailing samples are dropped.
				tempBuf[k][j] = (short) ((chn[k][3 * j] + chn[k][3 * j + 1] + chn[k][3 * j + 2]) / 3);
			}
		}
		return tempBuf;
	}

	public static double getDb(short[] buffer) {
		double ave = 0.0;
		int readSize = buffer.length;
		for (int i = 0; i < buffer.length; i++) {
			ave += Math.abs(buffer[i]);
		}
		// This is the mean absolute amplitude, so 1000 gives 60 dB. An empty buffer gives NaN,
		// which fails ave > 0 and returns 0.0.
		ave = ave / readSize;
		double db = 0.0;
		if (ave > 0) {
			db = 20.0 * Math.log10(ave);
		}

		return db;
	}

	public static void getVolumeDbforPCM16(byte[] pcm16, int bufferSize,
			int chns) {
		long beginTime = System.currentTimeMillis();

		boolean isValidData = true;

		// the loop steps by the requested channel count
		int step = chns;
		int maxChn = 2;
		if (chns > maxChn) {
			chns = maxChn;
		}
		int shortBufferLen = bufferSize / (chns * 2);
		long vl = 0;
		long vr = 0;
		int i = 0;

		// With chns 2, each pass reads one stereo frame: left at byte 2i and right at byte 2i+2,
		// with i stepping by 2, so bufferSize 8 covers frames at bytes 0 and 4. The second bound
		// keeps the right sample's high byte inside the buffer.
		for (i = 0; i < bufferSize / chns && chns * (i + 1) + 1 < bufferSize; i += step) {
			short l = bytesToPCM16(pcm16, i * chns);
			short r = bytesToPCM16(pcm16, chns * (i + 1));

			if (Math.abs(l) <= 65535 && Math.abs(r) <= 65535) {
				vl += l * l;
				vr += r * r;
			} else {
				isValidData = false;
			}
		}

		if (isValidData) {
			vl /= shortBufferLen;
			vr /= shortBufferLen;
		} else {
			vl = 0;
			vr = 0;
		}

		double dbl = 0.0;
		double dbr = 0.0;

		double[] volume = { dbl, dbr };

		if (vl != 0) {
			// Mean square is turned into dB as 10*log10, so 1000000 gives 60; a zero level is
			// floored at -96.
			dbl = 10 * Math.log10(vl);
			volume[0] = dbl;
		} else {
			volume[0] = -96;
		}

		if (vr != 0) {
			dbr = 10 * Math.log10(vr);
			volume[1] = dbr;

		} else {
			volume[1] = -96;
		}

		long endTime = System.currentTimeMillis();
	}
}
