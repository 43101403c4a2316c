package com.xiaomi.migameservice.math;

/**
 * Radix-2 fast Fourier transform; the length must be a power of 2.
 */
public class FFT {

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new IllegalArgumentException("length is not a power of 2: " + n);
        }
        Complex[] even = new Complex[n / 2];
        Complex[] odd = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            even[k] = x[2 * k];
            odd[k] = x[2 * k + 1];
        }
        Complex[] evenF = fft(even);
        Complex[] oddF = fft(odd);
        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * k * Math.PI / n;
            Complex wk = new Complex(Math.cos(angle), Math.sin(angle)).times(oddF[k]);
            y[k] = evenF[k].plus(wk);
            y[k + n / 2] = evenF[k].minus(wk);
        }
        return y;
    }

    public static Complex[] ifft(Complex[] x) {
        int n = x.length;
        Complex[] y = new Complex[n];
        for (int i = 0; i < n; i++) {
            y[i] = x[i].conjugate();
        }
        y = fft(y);
        for (int i = 0; i < n; i++) {
            y[i] = y[i].conjugate().scale(1.0 / n);
        }
        return y;
    }
}
