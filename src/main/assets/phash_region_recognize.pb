[
 {
  "finger": -4164682501298791082,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "0"
 },
 {
  "finger": -7505291485909628376,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "1"
 },
 {
  "finger": -2997598440883040751,
  "mRect": {
   "left": 1105,
   "top": 5,
   "right": 1295,
   "bottom": 35
  },
  "mName": "2"
 },
 {
  "finger": -7983927261402106575,
  "mRect": {
   "left": 1110,
   "top": 490,
   "right": 1270,
   "bottom": 590
  },
  "mName": "3"
 }
]