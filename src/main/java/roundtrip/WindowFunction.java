package roundtrip;

import javax.swing.JOptionPane;

import static java.lang.Math.*;

/**
 * An instance is needed because the Rife-Vincent coefficient tables are instance fields filled by
 * the constructor; the static tables and helpers need none.
 */
class WindowFunction {
    /**
     * Same value as Math.PI; Hann and Hamming use PI directly, the other windows use this alias.
     */
    private static final double M_PI = PI;
    /**
     * Equal to 1/pi; it turns the natural log in the Rife-Vincent II wavelength constant into
     * acosh(r)/pi.
     */
    private static final double M_1_PI = 0.3183098861837907;

    /**
     * Shared by every instance: each call assigns a new array here and returns that same
     * reference, so a later call replaces what an earlier call left.
     */
    private static double[] windowFunctionArray;

    /**
     * Each entry equals exactly one case label in calculateWindowFunction's switch, so passing any
     * of these strings selects a window; the match is case-sensitive.
     */
    static String[] windowNames = {
            "Rectangle (none)",
            "Bartlett",
            "Welch",
            "Hamming",
            "Hann",
            "Blackman",
            "Exact Blackman",
            "Blackman-Harris-4",
            "Blackman-Harris-7",
            "Nuttall-3",
            "Nuttall-3a",
            "Nuttall-3b",
            "Nuttall-4",
            "Nuttall-4a",
            "Nuttall-4b",
            "Nuttall-4c",
            "Flat-Top-Fast-3",
            "Flat-Top-Fast-4",
            "Flat-Top-Fast-5",
            "Flat-Top-Min.Lobe-3",
            "Flat-Top-Min.Lobe-4",
            "Flat-Top-Min.Lobe-5",
            "Flat-Top-NI",
            "Flat-Top-HP",
            "Flat-Top-SR785",
            "Flat-Top-HFT70",
            "Flat-Top-HFT95",
            "Flat-Top-HFT90D",
            "Flat-Top-HFT116D",
            "Flat-Top-HFT144D",
            "Flat-Top-HFT169D",
            "Flat-Top-HFT196D",
            "Flat-Top-HFT223D",
            "Flat-Top-HFT248D",
            "Gaussian",
            "Dolph-Chebyshev",
            "Kaiser-Bessel",
            "Tukey",
            "Exponential",
            "Rife-Vincent I",
            "Rife-Vincent II",
            "Rife-Vincent III"
            };

    /**
     * Parameter limits offered to callers; the window code reads param1 and param2 as given and
     * does not clamp them.
     */
    public static final double TUKEY_ALPHA_MIN=0.;         // min/max values for Tukey and Exponential
    public static final double TUKEY_ALPHA_MAX=1.;          //   windows
    public static final double EXPONENTIAL_TAU_MIN=0.;
    public static final double EXPONENTIAL_TAU_MAX=1000.;
    public static final double RV2_SIDELOBE_MIN=0.;
    public static final double RV2_SIDELOBE_MAX=1000.;

    public static final int RV1_RANK_MIN=1;     // min/max values for Rife-Vincent
    public static final int RV1_RANK_MAX=10;    //      windows
    public static final int RV2_RANK_MIN=1;
    public static final int RV2_RANK_MAX=10;
    public static final int RV3_RANK_MIN=2;
    public static final int RV3_RANK_MAX=4;

    /**
     * Starting values for param1 (param2 for the Rife-Vincent II sidelobe level): sigma as a
     * fraction of the half-length, attenuation in dB, Kaiser alpha, Tukey taper fraction and
     * exponential tau.
     */
    public static final double DEFAULT_GAUSSIAN_SIGMA=0.5;
    public static final double DEFAULT_DOLPH_DB=60;

    public static final double DEFAULT_KAISER_ALPHA=3;
    public static final double DEFAULT_TUKEY_ALPHA=0.5;
    public static final double DEFAULT_EXPONENTIAL_TAU=0.5;
    public static final double DEFAULT_RV2_SIDELOBE=60;


    /**
     * Row rank-1 holds that rank's coefficients in its first rank columns; the rest of each row
     * stays zero.
     */
    private double rv1Coefficients[][]=new double [RV1_RANK_MAX][RV1_RANK_MAX];
    /**
     * Rewritten on every Rife-Vincent II call, because its values depend on the sidelobe level in
     * param2.
     */
    private double rv2Coefficients[][]=new double [RV1_RANK_MAX][RV1_RANK_MAX];
    /**
     * Indexed by rank-1 like the others; the constructor fills only rows 1 to 3, so row 0 stays
     * zero and only ranks 2 to 4 carry coefficients.
     */
    private double rv3Coefficients[][]=new double [RV3_RANK_MAX][RV3_RANK_MAX];


    public WindowFunction() {
        // Generate rifeVincenti rv1Coeffiecients[m][n] array
        for (int m = 1; m <= RV1_RANK_MAX; m++) {
            for (int n = 1; n <= m; n++) {
                // Calculate the product term for coefficient (m, n)
                double mn = 1.0;
                // mn is the product over k=1..n of (m+1-k)/(m+k); for m=2, n=1 gives 2/3 and n=2
                // gives 2/3 times 1/4 = 1/6.
                for (int k = 1; k <= n; k++) {
                    double numerator = (m + 1.0 - k);
                    double denominator = (m + k);
                    mn = mn * numerator / denominator;
                }
                // Set the sign of the coefficient
                double sign = (n % 2 == 0) ? 2.0 : -2.0;
                // Odd n gives a negative coefficient and even n a positive one, each twice the
                // product: rank 1 gives -1 (window 1 - cos), rank 2 gives -4/3 and 1/3.
                rv1Coefficients[m-1][n-1] = sign * mn;
            }
        }

        // Rife-Vincent III rank 2 coefficients
        rv3Coefficients[1][0]=-1.19685;
        rv3Coefficients[1][1]=0.19685;
        // Rife-Vincent III rank 3 coefficients
        rv3Coefficients[2][0]=-1.43596;
        rv3Coefficients[2][1]=0.497537;
        rv3Coefficients[2][2]=-0.0615762;
        // Rife-Vincent III rank 4 coefficients
        rv3Coefficients[3][0]=-1.566272;
        rv3Coefficients[3][1]=0.725448;
        rv3Coefficients[3][2]=-0.180645;
        rv3Coefficients[3][3]=0.0179211;
    }

    /**
     * param1 is the shape parameter: sigma, alpha, attenuation in dB, taper fraction, tau, or for
     * Rife-Vincent the rank truncated to int. param2 is read only by Rife-Vincent II, as its
     * sidelobe level in dB.
     */
    public double[] calculateWindowFunction(String windowFunction, int inN, double param1, double param2) {
        // Allocated before the switch so that the default branch returns inN zeros.
        windowFunctionArray = new double[inN];

        switch (windowFunction) {
            case "Rectangle (none)":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = 1;
                }
                break;

            case "Hann":
                for (int i = 0; i < inN; i++) {
                    // Periodic form: dividing by inN, not inN-1, gives 0 at i=0 and the peak 1 at
                    // i=inN/2; inN=4 gives 0, 0.5, 1, 0.5.
                    windowFunctionArray[i] = (0.5) * (1 - cos(2 * PI * i / inN));
                }
                break;

            case "Bartlett":
                for (int i = 0; i < inN; i++) {    // Bartlett Traingular Window
                    // z runs from 0 toward 2 and the triangle peaks at z=1; inN=4 gives 0, 0.5, 1,
                    // 0.5.
                    double z = 2. * i / inN;
                    if (z <= 1) {
                        windowFunctionArray[i] = z;
                    } else
                        windowFunctionArray[i] = (2 - z);

                }
                break;

            case "Welch":
                for (int i = 0; i < inN; i++) {
                    // Parabola 1-(z-1)^2 over the same z; inN=4 gives 0, 0.75, 1, 0.75.
                    double z = 2. * i / inN;
                    windowFunctionArray[i] = (1 - pow((z - 1), 2));
                }
                break;

            case "Hamming":
                for (int i = 0; i < inN; i++) {
                    // Periodic as well: 0.08 at i=0, rising to 1.0 at i=inN/2.
                    windowFunctionArray[i] = 0.54 - 0.46 * cos(2 * PI * i / inN);
                }
                break;

            case "Blackman":
                for (int i = 0; i < inN; i++) {
                    // With the Blackman table, cos2Sum gives 0.42-0.5+0.08 = 0 at i=0 and
                    // 0.42+0.5+0.08 = 1 at i=inN/2.
                    windowFunctionArray[i] = cos2Sum(blackmanCoeffs, i, inN);
                }
                break;

            case "Exact Blackman":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(exactBlackmanCoeffs, i, inN);
                }
                break;

            case "Blackman-Harris-4":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(b4Coefficients, i, inN);
                }
                break;

            case "Blackman-Harris-7":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(b7Coefficients, i, inN);
                }
                break;
            case "Nuttall-3":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n3Coefficients, i, inN);
                }
                break;
            case "Nuttall-3a":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n3aCoefficients, i, inN);
                }
                break;
            case "Nuttall-3b":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n3bCoefficients, i, inN);
                }
                break;
            case "Nuttall-4":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n4Coefficients, i, inN);
                }
                break;

            case "Nuttall-4a":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n4aCoefficients, i, inN);
                }
                break;
            case "Nuttall-4b":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n4bCoefficients, i, inN);
                }
                break;
            case "Nuttall-4c":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(n4cCoefficients, i, inN);
                    }
                    break;
            case "Flat-Top-Fast-3":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft3FCoefficients, i, inN);
                }
                break;
            case "Flat-Top-Fast-4":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft4FCoefficients, i, inN);
                }
                break;
            case "Flat-Top-Fast-5":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft5FCoefficients, i, inN);
                }
                break;
            case "Flat-Top-Min.Lobe-3":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft3MCoefficients, i, inN);
                }
                break;
            case "Flat-Top-Min.Lobe-4":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft4MCoefficients, i, inN);
                }
                break;
            case "Flat-Top-Min.Lobe-5":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(ft5MCoefficients, i, inN);
                }
                break;
            case "Flat-Top-NI":
                for (int i = 0; i < inN; i++) {
                    // Each divisor in these Flat-Top cases equals the sum of the absolute values
                    // of its table, which is the cosine sum at i=inN/2 for even inN; dividing sets
                    // that centre sample to 1. For NI, 0.2810639+0.5208972+0.1980399 = 1.000001.
                    windowFunctionArray[i] = cos2Sum(niCoefficients, i, inN)/1.000001; //Correction factor
                }
                break;
            case "Flat-Top-HP":
                for (int i = 0; i < inN; i++) {
                    // Check for HP: 1+1.912510941+1.079173272+0.1832630879 = 4.1749473009, and
                    // each later table matches its divisor the same way.
                    windowFunctionArray[i] = cos2Sum(hpCoefficients, i, inN)/4.1749473009; //Correction factor
                }
                break;
            case "Flat-Top-SR785":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(srCoefficients, i, inN)/4.635999999999999; //Correction factor
                }
                break;
            case "Flat-Top-HFT70":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft70Coefficients, i, inN)/4.1634400000000005; //Correction factor
                }
                break;
            case "Flat-Top-HFT95":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft95Coefficients, i, inN)/4.680751600000001; //Correction factor
                }
                break;
            case "Flat-Top-HFT90D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft90DCoefficients, i, inN)/4.766830000000001; //Correction factor
                }
                break;
            case "Flat-Top-HFT116D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft116DCoefficients, i, inN)/5.2018188; //Correction factor
                }
                break;
            case "Flat-Top-HFT144D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft144DCoefficients, i, inN)/5.6131505; //Correction factor
                }
                break;
            case "Flat-Top-HFT169D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft169DCoefficients, i, inN)/5.99210498; //Correction factor
                }
                break;
            case "Flat-Top-HFT196D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft196DCoefficients, i, inN)/6.348316306; //Correction factor
                }
                break;
            case "Flat-Top-HFT223D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft223DCoefficients, i, inN)/6.69917143974; //Correction factor
                }
                break;
            case "Flat-Top-HFT248D":
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = cos2Sum(hft248DCoefficients, i, inN)/7.032470056319999; //Correction factor
                }
                break;

            case "Gaussian": {
                // L is the centre, e.g. 3.5 for inN = 8. param1 is sigma as a fraction of L.
                double L = (inN - 1) / 2.0;
                for (int i = 0; i < inN; i++) {
                    // The centre gives 1, and the end samples i=0 and inN-1 give
                    // exp(-0.5/param1^2), e.g. exp(-2), about 0.135, for sigma 0.5.
                    windowFunctionArray[i] = exp(-.5 * (pow(((i - L) / (param1 * L)), 2.)));
                }
                break;
            }

            case "Kaiser-Bessel": {
                // param1 is alpha; each sample is bessel(pi*alpha*root)/bessel(pi*alpha), and the
                // denominator is computed once because it does not depend on i.
                double piAlpha = param1 * PI;
                double bottom = bessel(piAlpha);
                for (int i = 0; i < inN; i++) {
                    int nP = inN - 1;
                    // Unlike the periodic cosine windows, z maps i=0..inN-1 symmetrically onto
                    // -1..1. Both ends get root 0, so top is bessel(0), while an odd inN puts z=0
                    // in the middle and gives exactly 1.
                    double z = 2. * i / nP - 1;
                    double root = sqrt(1 - pow(z, 2));
                    double top = bessel(piAlpha * root);
                    // When bottom is 0 the sample is set to 0 rather than dividing.
                    if (bottom != 0) {
                        windowFunctionArray[i] = top / bottom;
                    } else windowFunctionArray[i] = 0.0;
                }
                break;
            }

            case "Rife-Vincent I": {
                // param1 is truncated to the rank, and rv1h returns a new array that replaces the
                // one allocated above.
                int rifeVMax = (int) param1;
                windowFunctionArray = rv1h(rifeVMax, rv1Coefficients, inN, true);
                break;
            }
            case "Rife-Vincent II": {
                double r = pow(10., param2 / 20.);                   // Amplitude ratio between main peak and sidelobes
                // All ten ranks are rebuilt on each call because the table depends on param2,
                // though only row rifeVMax-1 is read below.
                for (int m = 1; m <= RV1_RANK_MAX; m++) {
                    // Equals acosh(r)/pi; 60 dB gives r=1000 and lambda about ln(2000)/pi, about
                    // 2.42. It does not depend on m.
                    double lambda = M_1_PI * log(r + sqrt((r * r) - 1));              // wavelength constant
                    double sigma2 = ((m + 1) * (m + 1)) / (lambda * lambda + (m + 0.5) * (m + 0.5));  // sigma^2
                    double sigma = sqrt(sigma2);
                    for (int n = 1; n <= RV1_RANK_MAX; n++) {
                        double a = 1, b = 1;
                        // a gathers one factor for each k from 1 to m. b gathers (1-(n/k)^2) for
                        // every k except k=n, where that factor would be zero. The coefficient for
                        // (m,n) is -a/b.
                        for (int k = 1; k <= m; k++) {
                            a *= (1 - (n / sigma) * (n / sigma) / (lambda * lambda + (k - 0.5) * (k - 0.5)));
                            if (k != n)
                                b *= (1 - ((double) n / k) * ((double) n / k));
                        }
                        rv2Coefficients[m - 1][n - 1] = -a / b;
                    }
                }

                // Same summation as rv1h, written inline: 1 plus the rank's cosine terms, then
                // each sample is divided by max, the largest running sum reached.
                double max = 0;
                int rifeVMax = (int) param1;
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = 1.;
                    for (int n = 1; n <= rifeVMax; n++) {
                        windowFunctionArray[i] += rv2Coefficients[rifeVMax - 1][n - 1] * cos(2 * M_PI * n / inN * i);
                        max = Math.max(max, windowFunctionArray[i]);
                    }
                }
                for (int i = 0; i < inN; i++) {
                    windowFunctionArray[i] = windowFunctionArray[i] / max;       // Normalise to 1
                }

                break;
            }
            case "Rife-Vincent III": {
                int rifeVMax = (int)param1;
                // rv3Coefficients has coefficients only for ranks 2 to 4 (RV3_RANK_MIN to
                // RV3_RANK_MAX).
                windowFunctionArray = rv1h(rifeVMax, rv3Coefficients,inN,true);
                break;
            }
            case "Dolph-Chebyshev":
            {
                // param1 is the sidelobe attenuation in dB, and 10^gamma is the amplitude ratio,
                // e.g. 60 dB gives 1000.
                double gamma = param1 / 20.;
                int M = inN;
                int N = M - 1;

                // alpha = cosh(acosh(ratio)/N) with N = inN-1. acosh shows a dialog and returns
                // NaN if the ratio is below 1, i.e. for a negative dB value.
                double alpha = Math.cosh(acosh(Math.pow(10, gamma)) / N);
                // set number of spectral samples
                double[] A = new double[N];
                // The N points alpha*cos(pi*i/N), i=0..N-1, where the order-N Chebyshev polynomial
                // is sampled.
                for (int i = 0; i < N; i++) {
                    A[i] = alpha * Math.cos(M_PI * (double) i / (double) N);
                }

                double[] W = new double[M];             // The Chebyshev polynomial window function
                for (int i = 0; i < N; i++) {
                    double abs = Math.abs(A[i]);
                    // T_N is taken as cosh(N*acosh|x|) outside [-1,1] and cos(N*acos|x|) inside,
                    // with (-1)^i alternating the sign. W[M-1] is never set and stays 0.
                    if (abs > 1) W[i] = Math.pow(-1.0, i) * Math.cosh(N * acosh(abs));
                    else W[i] = Math.pow(-1.0, i) * Math.cos(N * Math.acos(abs));
                }

                // For even M the samples from index M/2-1 onward are negated; odd M leaves W as
                // is.
                if ((M % 2) == 0) {
                    for (int i = (M / 2 - 1); i < M; i++) {
                        W[i] = -1 * W[i];
                    }
                }

                double[] inverseW = new double[M];        // Graph of window function
                double tempReal;
                double max = 0;
                // Real part of an N-point inverse DFT of W, divided by N; max records the largest
                // of these values before index 0 is halved.
                for (int k = 0; k < N; k++) {
                    tempReal = 0;
                    for (int n = 0; n < N; n++) {
                        tempReal += (W[n] * Math.cos(2 * M_PI * k * n / N));
                    }
                    inverseW[k] = tempReal / N;
                    max = Math.max(max, inverseW[k]);
                }
                // The last slot, index N, is not reached by the loop; it copies the halved first
                // value, so both ends match.
                inverseW[0] = inverseW[0] / 2.0;
                inverseW[inverseW.length - 1] = inverseW[0];

                for (int k = 0; k < M; k++) {
                    // Division by max sets the largest computed sample to 1.
                    windowFunctionArray[k] = inverseW[k] / max;
                }
                break;
            }
            case "Tukey": {
                // alphaN is the total length of both tapers: alpha 0 gives all ones, and alpha 1
                // gives 0.5(1-cos(2*pi*i/inN)) up to the centre, the Hann shape.
                double alphaN = param1 * inN;                   // param1 is alpha in range 0-1
                double alphaHalfN = alphaN / 2.;
                double pi2 = 2. * M_PI;
                for (int i = 0; i < inN; i++) {
                    // The half-cosine rises while i < alphaN/2, stays at 1 up to inN/2 (integer
                    // division), then mirrors. There inN-i is below i, so that sample is already
                    // set. inN=8 with alpha 0.5 gives 0, 0.5, 1, 1, 1, 1, 1, 0.5.
                    if (i < alphaHalfN) windowFunctionArray[i] = 0.5 * (1 - cos(i * pi2 / alphaN));
                    else if (i <= (inN / 2)) windowFunctionArray[i] = 1.0;
                    else windowFunctionArray[i] = windowFunctionArray[inN - i];
                }
                break;
            }
            case "Exponential": {
                double dTau = param1;
                for (int i = 0; i < inN; i++) {
                    // inN/2 is integer division. The weight is exp(-d/(inN/2)/tau), where d is the
                    // distance from sample inN/2, so inN=8 with tau 0.5 gives 1 at i=4 and
                    // exp(-2), about 0.135, at i=0.
                    windowFunctionArray[i] = Math.exp(-Math.abs((double) i - inN / 2) / (inN / 2) / dTau);
                }
                break;
            }
            default:
                // The dialog has no parent window; afterwards the all-zero array allocated at the
                // start is returned.
                JOptionPane.showMessageDialog(null, "WindowFunction.CalculateWindowFunctioin\nAnalyis: Fourier Transform Window Function not found : " + windowFunction);
        }
        return windowFunctionArray;
    }
        private double[] rv1h(int rank, double[][] coeffs, int n, boolean normaliseTo1) {
            double result[] = new double[n];
            double max=0.0;
            // Generate the RV window
            for (int i = 0; i < n; i++) {
                result[i] = 1.0;

                // Sum up the terms with corresponding coefficients
                for (int j = 1; j <= rank; j++) {
                    double coefficient = coeffs[rank - 1][j - 1];
                    double cosinePart = 2.0 * M_PI * j / n;

                    result[i]+= coefficient * cos(cosinePart * i);
                    max=Math.max(max,result[i]);
                }
            }
            if(normaliseTo1) {
                for (int i = 0; i < n; i++)
                    result[i] /= max;
            }
            return result;
        }

    /**
     * Uses ln(x+sqrt(x^2-1)) for x >= 1. Below 1 it shows a dialog and returns NaN, and the NaN
     * then carries through every later Dolph-Chebyshev sample.
     */
    private static double acosh(double x)
    {
        if(x<1) {
            JOptionPane.showMessageDialog(null, "WindowFunction.CalculateWindowFunctioin\nAnalyis: Fourier Transform Window Function x must be >=1 for acosh - x = " + x);
            return Double.NaN;
        }
        return Math.log(x + Math.sqrt(x * x - 1));
    }

    /**
     * Adds the terms ((x/2)^k / Utils.fact(k))^2 from k=0 until a term is 1e-6 or less, or 10000
     * terms have been added; y starts at 10 only so that the loop runs at least once. For x=0 the
     * k=0 term uses pow(0,0)=1, and the loop stops at k=1, whose term is 0.
     */
    private static double bessel(double x) {
        double bessel = 0.0;
        double error = 1e-6; // example threshold
        double y = 10;

        int k = 0;
        while (y > error && k < 10000) {
            y = (pow(pow((x / 2.), k) / Utils.fact(k), 2.));
            bessel += y;
            k = k + 1;
        }
        return bessel;
    }

    // Sum of cosine terms weighted by the given coefficients
    private static double cos2Sum(final double window[], int i, int N)
    {
        // Returns window[0] + the sum over k>=1 of window[k]*cos(2*pi*k*i/N). It is periodic in N:
        // i=0 gives the signed sum of the table, and for even N, i=N/2 gives the sum of the
        // absolute values.
        double y = window[0];
        double num;

        for (int k=1; k < window.length; k++)
        {
            num = (2 * M_PI * k ) * i / N;
            y += window[k] * cos(num);
        }
        return (y);
    }


    /**
     * Tables for cos2Sum, constant term first. The Flat-Top tables that start with 1 reach the sum
     * of their absolute values at the centre, and calculateWindowFunction divides that sum out.
     */
    private static double blackmanCoeffs[]={0.42,-0.5,0.08};
    private static double exactBlackmanCoeffs[]= { 0.42659071367153911, - 0.49656061908856409,  0.076848667239896822 };
    private static double b4Coefficients[]={0.35875,-0.48829,0.14128,-0.01168};
    private static double b7Coefficients[]={0.27105140069342,-0.43329793923448,0.21812299954311,-0.06592544638803,0.01081174209837,-0.00077658482522,0.00001388721735};
    private static double n3Coefficients[]={0.375,-0.5,0.125};
    private static double n3aCoefficients[]={0.40897,-0.5,0.09103};
    private static double n3bCoefficients[]={0.4243801,-0.4973406,0.0782793};
    private static double n4Coefficients[]={0.3125,-0.46875,0.1875,-0.03125};
    private static double n4aCoefficients[]={0.338946,-0.481973,0.161054,-0.018027};
    private static double n4bCoefficients[]={0.355768,-0.487396,0.144232,-0.012604};
    private static double n4cCoefficients[]={0.3635819,-0.4891775,0.1365995,-0.0106411};
    private static double ft3FCoefficients[]={0.26526,-0.5,0.23474};
    private static double ft4FCoefficients[]={0.21706,-0.42103,0.28294,-0.07897};
    private static double ft5FCoefficients[]={0.18810,-0.36923,0.28702,-0.13077,0.02488};
    private static double ft3MCoefficients[]={0.28235,-0.52105,0.19659};
    private static double ft4MCoefficients[]={0.241906,-0.460841,0.255381,-0.041872};
    private static double ft5MCoefficients[]={0.209671,-0.407331,0.281225,-0.092669,0.0091036};
    private static double niCoefficients[]={0.2810639,-0.5208972,0.1980399};
    private static double hpCoefficients[]={1,-1.912510941,1.079173272,-0.1832630879};
    private static double srCoefficients[]={1, -1.93,  1.29, -0.388, 0.028};
    private static double hft70Coefficients[]={1,-1.90796, 1.07349, -0.18199};
    private static double hft95Coefficients[]={1, -1.9383379, 1.3045202, -0.4028270, 0.0350665};
    private static double hft90DCoefficients[]={1, -1.942604, 1.340318, -0.440811, 0.043097};
    private static double hft116DCoefficients[]={1, -1.9575375, 1.4780705, -0.6367431, 0.1228389, -0.0066288};
    private static double hft144DCoefficients[]={1, -1.96760033, 1.57983607,-0.81123644,0.22583558,-0.02773848,0.00090360};
    private static double hft169DCoefficients[]={1, -1.97441842, 1.65409888, -0.95788186, 0.33673420, -0.06364621, 0.00521942, -0.00010599};
    private static double hft196DCoefficients[]={1, -1.97928042, 1.710288951, -1.081629853, 0.448734314, -0.112376628, 0.015122992, -0.000871252, 0.000011896};
    private static double hft223DCoefficients[]={1, -1.98298997309, 1.75556083063, -1.19037717712, 0.56155440797, -0.17296769663, 0.03233247087, -0.00324954578, 0.00013801040, -1.32725e-06};
    private static double hft248DCoefficients[]={1, -1.985844164102, 1.791176438506, -1.282075284005, 0.667777530266, -0.240160796576, 0.056656381764, -0.008134974479, 0.00062454465, -1.9808998e-05, 1.32974e-07};
}
